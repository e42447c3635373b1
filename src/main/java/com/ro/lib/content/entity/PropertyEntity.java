package com.ro.lib.content.entity;

import com.ro.lib.data.BaseEntity;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.ToString;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Property entity defines an arbitrary key to value mapping for a specific venue.
 */
@Entity
@Table(name = "venue_property", schema = "contentdb")
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "ro_single_cache_store")
@IdClass(PropertyEntityId.class)
@Data
@ToString(of = {"venueId", "property"})
public class PropertyEntity extends BaseEntity {

	/**
	 * Controls on which API the key is exposed with the object.
	 */
	public enum DistributionLevel {
		NONE, // Key isn't exposed on any API
		PUBLIC, // Key is exposed on public API
		INTERNAL // Key is exposed on internal API
	}

	// Together with property this forms the composite key; names and types must match
	// PropertyEntityId.
	@Id
	@Column(name = "venue_id")
	private long venueId;

	@Id
	@Column(name = "property_key")
	private String property;

	@Column(name = "property_value")
	private String value;

	// Stored as the constant name, so renaming a constant stops it matching values already stored.
	@Column(name = "distribution_level")
	@Enumerated(EnumType.STRING)
	private DistributionLevel distributionLevel;

	// The join column venue_id is read-only here, so the venueId field is the only mapping that
	// writes it and the two never both write the column.
	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "venue_id", insertable = false, updatable = false)
	private PlaceEntity venue;
}
