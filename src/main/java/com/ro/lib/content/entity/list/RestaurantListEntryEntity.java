/*
 * List entry that points at one restaurant through venue_id, stored in its own joined table, and
 * takes its image id and active flag from that restaurant.
 */
package com.ro.lib.content.entity.list;

import com.ro.lib.content.entity.restaurant.RestaurantEntity;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "restaurant_list_entry", schema = "contentdb")
@Data
public class RestaurantListEntryEntity extends PlaceListEntryEntity {

    @OneToOne
    @JoinColumn(name = "venue_id")
    private RestaurantEntity resturant;

    @Override
    public long getImageId() {
        // With no linked restaurant the image id is -1.
        if (resturant == null) {
            return -1;
        }
        // The image id comes from the restaurant's default image.
        return resturant.getDefaultImage().getId();
    }

    @Override
    public boolean isActive() {
        // An entry without a restaurant counts as inactive.
        if (resturant == null) {
            return false;
        }
        return resturant.isActive();
    }

}
