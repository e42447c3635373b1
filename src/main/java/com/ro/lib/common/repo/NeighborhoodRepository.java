/*
 * Spring Data queries that pick a city's neighborhoods by id, at random, by popularity or by a
 * name pattern for suggestions; where a Pageable is given, its page size sets how many come back.
 */
package com.ro.lib.common.repo;

import com.ro.lib.common.entity.contact.NeighborhoodEntity;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface NeighborhoodRepository extends JpaRepository<NeighborhoodEntity, Integer> {

    @Query("select n from NeighborhoodEntity n where n.id in ?1")
    List<NeighborhoodEntity> getNeighborhoodsByIds(Set<Integer> ids);

    /**
     * The database's rand() orders the rows, and the page size caps how many neighborhoods are
     * drawn.
     */
    @Query("select n from NeighborhoodEntity n where n.city.id = ?1 order by rand()")
    List<NeighborhoodEntity> getRandomNeighborhoods(int cityId, Pageable pageable);

    /**
     * Popularity is the sum of the online reservations of the neighborhood's active restaurants
     * updated since the given time, most first.
     */
    @Query("select n from RestaurantEntity r join r.neighborhood n where n.city.id = ?1 and r.active = true"
            + " and r.updateTimestamp >= ?2 group by n order by sum(r.onlineReservations) desc")
    List<NeighborhoodEntity> getPopularNeighborhoods(int cityId, LocalDateTime since, Pageable pageable);

    /**
     * The pattern is compared with the upper-cased name, so the caller gives it in upper case with
     * its own % wildcards.
     */
    @Query("select n from NeighborhoodEntity n where upper(n.name) like ?1 and n.city.id = ?2 order by n.name")
    List<NeighborhoodEntity> getSuggestionNeighborhoods(String pattern, int cityId, Pageable pageable);

    /**
     * Pass a non-empty excludedIds; with nothing to exclude, call the overload above.
     */
    @Query("select n from NeighborhoodEntity n where upper(n.name) like ?1 and n.city.id = ?2 and n.id not in ?3 order by n.name")
    List<NeighborhoodEntity> getSuggestionNeighborhoods(String pattern, int cityId, List<Integer> excludedIds,
            Pageable pageable);
}
