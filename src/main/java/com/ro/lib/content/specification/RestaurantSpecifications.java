/*
 * Builds Spring Data JPA Specification filters over PlaceEntity that callers combine with other
 * specifications. One keeps places whose nonGuaranteed flag is false. The other keeps places whose
 * id appears among the ids of restaurants serving any of the given cuisines.
 */
package com.ro.lib.content.specification;

import com.ro.lib.content.entity.PlaceEntity;
import com.ro.lib.content.entity.restaurant.RestaurantEntity;

import java.util.List;

import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.springframework.data.jpa.domain.Specification;

public final class RestaurantSpecifications {

    private RestaurantSpecifications() {
    }

    public static Specification<PlaceEntity> matchGauranteedRestaurants() {
        return (root, query, cb) -> cb.isFalse(root.get("nonGuaranteed"));
    }

    /**
     * Restaurants that serve one of the cuisines; a subquery, so each place comes once.
     */
    public static Specification<PlaceEntity> matchCuisineIds(List<Integer> cuisineIds) {
        return (root, query, cb) -> {
            Subquery<Long> restaurantIds = query.subquery(Long.class);
            Root<RestaurantEntity> restaurant = restaurantIds.from(RestaurantEntity.class);
            // The cuisines join stays inside the subquery and only ids leave it, so the outer
            // query over places gains no join of its own.
            restaurantIds.select(restaurant.get("id")).where(restaurant.join("cuisines").get("id").in(cuisineIds));
            return root.get("id").in(restaurantIds);
        };
    }
}
