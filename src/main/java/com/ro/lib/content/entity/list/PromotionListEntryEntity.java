/*
 * List entry that points at one promotion, stored in its own joined table, and takes its image id
 * and active flag from that promotion.
 */
package com.ro.lib.content.entity.list;

import com.ro.lib.content.entity.promotion.PromotionEntity;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "promotion_list_entry", schema = "contentdb")
@Data
public class PromotionListEntryEntity extends PlaceListEntryEntity {

	@OneToOne
	@JoinColumn(name = "promotion_id")
	private PromotionEntity promotion;

	@Override
	public long getImageId() {
		// With no linked promotion the image id is -1.
		if (promotion == null) {
			return -1;
		}
		return promotion.getImageId();
	}

	@Override
	public boolean isActive() {
		// An entry without a promotion counts as inactive.
		if (promotion == null) {
			return false;
		}
		return promotion.isActive();
	}

}
