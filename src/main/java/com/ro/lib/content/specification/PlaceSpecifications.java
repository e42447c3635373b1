/*
 * Static factories for Criteria predicates on PlaceEntity, combined through PlaceRepository's
 * specification methods. Attributes are named by string, so renaming city, active, type or
 * neighborhood in PlaceEntity breaks them only when a query runs.
 */
package com.ro.lib.content.specification;

import com.ro.lib.common.domain.venue.VenueType;
import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.content.entity.PlaceEntity;

import java.util.List;

import org.springframework.data.jpa.domain.Specification;

public final class PlaceSpecifications {

    private PlaceSpecifications() {
    }

    public static Specification<PlaceEntity> matchCity(CityEntity city) {
        return (root, query, cb) -> cb.equal(root.get("city"), city);
    }

    public static Specification<PlaceEntity> matchActive() {
        return (root, query, cb) -> cb.isTrue(root.get("active"));
    }

    public static Specification<PlaceEntity> matchType(VenueType type) {
        return (root, query, cb) -> cb.equal(root.get("type"), type);
    }

    /**
     * Matches places whose neighborhood id is in the list, reached through the neighborhood
     * association.
     */
    public static Specification<PlaceEntity> matchNeighborhoodIds(List<Integer> neighborhoodIds) {
        return (root, query, cb) -> root.get("neighborhood").get("id").in(neighborhoodIds);
    }
}
