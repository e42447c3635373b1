/*
 * Spring Data queries for dining styles: lookup by ids, and name suggestions limited to styles
 * used by a city's active restaurants.
 */
package com.ro.lib.content.repo;

import com.ro.lib.content.entity.restaurant.DiningStyleEntity;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface DiningStyleRepository extends JpaRepository<DiningStyleEntity, Integer> {

    List<DiningStyleEntity> findByIdIn(List<Integer> ids);

    /**
     * The pattern is matched against the upper-cased name, so give it in upper case with %
     * wildcards.
     */
    @Query("select s from DiningStyleEntity s where upper(s.name) like ?1 and s in (select r.diningStyle from"
            + " RestaurantEntity r where r.city.id = ?2 and r.active = true) order by s.name")
    List<DiningStyleEntity> getSuggestionStyles(String pattern, int cityId, Pageable pageable);

    /**
     * excludedIds is second and cityId third; pass at least one excluded id.
     */
    @Query("select s from DiningStyleEntity s where upper(s.name) like ?1 and s.id not in ?2 and s in (select"
            + " r.diningStyle from RestaurantEntity r where r.city.id = ?3 and r.active = true) order by s.name")
    List<DiningStyleEntity> getSuggestionStyles(String pattern, List<Integer> excludedIds, int cityId, Pageable pageable);
}
