/*
 * Spring Data queries for cuisines, mostly limited to those of a city's active restaurants:
 * listing, random picks, ranking by popularity and name suggestions. Each of these reaches
 * cuisines through the restaurants' cuisines join, and the Pageable sets how many rows are
 * returned.
 */
package com.ro.lib.content.repo;

import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.content.entity.restaurant.CuisineEntity;

import java.util.List;

import org.joda.time.LocalDateTime;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface CuisineRepository extends JpaRepository<CuisineEntity, Integer> {

    CuisineEntity getById(int id);

    List<CuisineEntity> findByIdIn(List<Integer> ids);

    /**
     * distinct drops repeats when several restaurants share a cuisine; active selects active or
     * inactive restaurants.
     */
    @Query("select distinct c from RestaurantEntity r join r.cuisines c where r.city = ?1 and r.active = ?2")
    List<CuisineEntity> findByCityAndActive(CityEntity city, boolean active);

    /**
     * The subquery limits cuisines to the city's active restaurants, so each comes once without
     * distinct; the page size caps the random pick.
     */
    @Query("select c from CuisineEntity c where c in (select rc from RestaurantEntity r join r.cuisines rc"
            + " where r.city.id = ?1 and r.active = true) order by rand()")
    List<CuisineEntity> getRandomCuisines(int cityId, Pageable pageable);

    /**
     * Popularity is the sum of the online reservations of the city's active restaurants that serve
     * the cuisine and were updated since the given time, most first.
     */
    @Query("select c from RestaurantEntity r join r.cuisines c where r.city.id = ?1 and r.active = true"
            + " and r.updateTimestamp >= ?2 group by c order by sum(r.onlineReservations) desc")
    List<CuisineEntity> getPopularCuisines(int cityId, LocalDateTime since, Pageable pageable);

    /**
     * The pattern is compared with the upper-cased name, so the caller gives it in upper case with
     * its own % wildcards.
     */
    @Query("select c from CuisineEntity c where upper(c.name) like ?1 and c in (select rc from RestaurantEntity r"
            + " join r.cuisines rc where r.city.id = ?2 and r.active = true) order by c.name")
    List<CuisineEntity> getSuggestionCuisines(String pattern, int cityId, Pageable pageable);

    /**
     * Here excludedIds comes second and cityId third, unlike the neighborhood and restaurant
     * suggestions; pass at least one excluded id.
     */
    @Query("select c from CuisineEntity c where upper(c.name) like ?1 and c.id not in ?2 and c in (select rc from"
            + " RestaurantEntity r join r.cuisines rc where r.city.id = ?3 and r.active = true) order by c.name")
    List<CuisineEntity> getSuggestionCuisines(String pattern, List<Integer> excludedIds, int cityId, Pageable pageable);
}
