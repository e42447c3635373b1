/*
 * Spring Data queries over restaurants: lookups by ids, client, city and property; city listings
 * in several orders; filters by cuisine, neighborhood and name text; the cuisines, styles,
 * features and neighborhoods a city's active restaurants use, optionally only those with
 * promotions; suggestions; and similar restaurants. Most are JPQL on RestaurantEntity, a few are
 * derived from method names, and JpaSpecificationExecutor adds Criteria filtering. Where a
 * Pageable is taken, its page size and number choose the slice of the result.
 */
package com.ro.lib.content.repo;

import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.common.entity.contact.NeighborhoodEntity;
import com.ro.lib.content.entity.FeatureEntity;
import com.ro.lib.content.entity.restaurant.CuisineEntity;
import com.ro.lib.content.entity.restaurant.DiningStyleEntity;
import com.ro.lib.content.entity.restaurant.MenuEntity;
import com.ro.lib.content.entity.restaurant.RestaurantEntity;

import java.util.Collections;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface RestaurantRepository extends JpaRepository<RestaurantEntity, Long>,
        JpaSpecificationExecutor<RestaurantEntity> {

    /**
     * Returns the restaurants whose ids are in the list, in no defined order; ids with no row are
     * simply absent.
     */
    @Query("select r from RestaurantEntity r where r.id in ?1")
    List<RestaurantEntity> findAllById(List<Long> ids);

    /**
     * Every active restaurant in all cities, unpaged.
     */
    @Query("select r from RestaurantEntity r where r.active = true")
    List<RestaurantEntity> findAllActive();

    /**
     * Derived by Spring Data from the name, matching on the client association.
     */
    List<RestaurantEntity> findByClient(ClientEntity client);

    /**
     * The client's restaurants that have a venue property with the given key.
     */
    @Query("select r from RestaurantEntity r where r.client = ?1 and exists"
            + " (select p.venueId from PropertyEntity p where p.venueId = r.id and p.property = ?2)")
    List<RestaurantEntity> findByClientAndProperty(ClientEntity client, String key);

    /**
     * Derived query on city.id; it includes inactive restaurants.
     */
    List<RestaurantEntity> findByCityId(int cityId);

    /**
     * Counts every restaurant of the city, active or not.
     */
    @Query("select count(r) from RestaurantEntity r where r.city.id = ?1")
    long getCountByCityId(int cityId);

    /**
     * Guaranteed restaurants first, then by web order, highest first.
     */
    @Query("select r from RestaurantEntity r where r.city.id = ?1 order by r.nonGuaranteed, r.webOrder desc")
    List<RestaurantEntity> findByCityIdOrderdbyNonGaraunteedAndWebOrder(int cityId);

    /**
     * Same order as the unpaged overload, cut to one page.
     */
    @Query("select r from RestaurantEntity r where r.city.id = ?1 order by r.nonGuaranteed, r.webOrder desc")
    List<RestaurantEntity> findByCityIdOrderdbyNonGaraunteedAndWebOrder(int cityId, Pageable pageable);

    /**
     * Ordered by name; like the other city-id listings here, it includes inactive restaurants.
     */
    @Query("select r from RestaurantEntity r where r.city.id = ?1 order by r.name")
    List<RestaurantEntity> findByCityIdOrderdbyName(int cityId, Pageable pageable);

    /**
     * Highest ratingAverage first.
     */
    @Query("select r from RestaurantEntity r where r.city.id = ?1 order by r.ratingAverage desc")
    List<RestaurantEntity> findByCityIdOrderdbyRatingAverage(int cityId, Pageable pageable);

    /**
     * Derived queries: active true gives active restaurants and false the inactive ones; the count
     * below counts the same set.
     */
    List<RestaurantEntity> findByCityAndActive(CityEntity city, boolean active);

    long countByCityAndActive(CityEntity city, boolean active);

    /**
     * Newest createTimestamp first.
     */
    @Query("select r from RestaurantEntity r where r.city = ?1 and r.active = ?2 order by r.createTimestamp desc")
    List<RestaurantEntity> findByCityAndActiveOrderByTimestamp(CityEntity city, boolean active, Pageable pageable);

    /**
     * rand() reshuffles on every call, so successive pages can overlap or skip restaurants.
     */
    @Query("select r from RestaurantEntity r where r.city = ?1 and r.active = ?2 order by rand()")
    List<RestaurantEntity> findRandomByCityAndActive(CityEntity city, boolean active, Pageable pageable);

    /**
     * The inner join with c.id fixed keeps each restaurant that serves that cuisine.
     */
    @Query("select r from RestaurantEntity r join r.cuisines c where r.city = ?1 and c.id = ?2 and r.active = ?3")
    List<RestaurantEntity> findByCityCuisine(CityEntity city, Integer cuisineId, boolean active);

    /**
     * A parent neighborhood also finds the restaurants of its child neighborhoods.
     */
    @Query("select r from RestaurantEntity r join r.neighborhood n left join n.parentNeighborhood p"
            + " where r.city = ?1 and (n.id = ?2 or p.id = ?2) and r.active = ?3")
    List<RestaurantEntity> findByCityNeighborhood(CityEntity city, Integer neighborhoodId, boolean active);

    /**
     * As findByCityNeighborhood, with the added condition that the restaurant serves the given
     * cuisine.
     */
    @Query("select r from RestaurantEntity r join r.neighborhood n left join n.parentNeighborhood p join r.cuisines c"
            + " where r.city = ?1 and (n.id = ?2 or p.id = ?2) and c.id = ?3 and r.active = ?4")
    List<RestaurantEntity> findByCityNeighborhoodCuisine(CityEntity city, Integer neighborhoodId, Integer cuisineId,
            boolean active);

    /**
     * The text is wrapped in % on both sides, so it matches anywhere in the name; any % or _
     * inside it still acts as a wildcard.
     */
    @Query("select r from RestaurantEntity r where r.city = ?1 and r.active = true and r.name like concat('%', ?2, '%')")
    List<RestaurantEntity> findByCityAndTextQuery(CityEntity city, String query);

    /**
     * distinct removes repeats when restaurants share a cuisine; the same holds for the style,
     * feature and neighborhood lists below.
     */
    @Query("select distinct c from RestaurantEntity r join r.cuisines c where r.city = ?1 and r.active = true")
    List<CuisineEntity> getCityActiveRestaurantCuinines(CityEntity city);

    /**
     * Navigating r.diningStyle in the select joins it as an inner join, so restaurants without a
     * style add nothing.
     */
    @Query("select distinct r.diningStyle from RestaurantEntity r where r.city = ?1 and r.active = true")
    List<DiningStyleEntity> getCityActiveRestaurantDiningStyles(CityEntity city);

    @Query("select distinct f from RestaurantEntity r join r.features f where r.city = ?1 and r.active = true")
    List<FeatureEntity> getCityActiveRestaurantFeatures(CityEntity city);

    /**
     * Likewise, restaurants without a neighborhood are left out.
     */
    @Query("select distinct r.neighborhood from RestaurantEntity r where r.city = ?1 and r.active = true")
    List<NeighborhoodEntity> getCityActiveRestaurantNeighborhoods(CityEntity city);

    /**
     * Keeps cuisines of active restaurants that have at least one promotion whose active flag
     * equals the second argument; the next two queries apply the same test to features and
     * neighborhoods.
     */
    @Query("select distinct c from RestaurantEntity r join r.cuisines c where r.city = ?1 and r.active = true and"
            + " exists (select p from PromotionEntity p where p.place = r and p.active = ?2)")
    List<CuisineEntity> getCuininesHasPromotions(CityEntity city, boolean active);

    @Query("select distinct f from RestaurantEntity r join r.features f where r.city = ?1 and r.active = true and"
            + " exists (select p from PromotionEntity p where p.place = r and p.active = ?2)")
    List<FeatureEntity> getFeatureHasPromotions(CityEntity city, boolean active);

    @Query("select distinct r.neighborhood from RestaurantEntity r where r.city = ?1 and r.active = true and"
            + " exists (select p from PromotionEntity p where p.place = r and p.active = ?2)")
    List<NeighborhoodEntity> getNeighborhoodHasPromotions(CityEntity city, boolean active);

    /**
     * Returns null when no menu has the id.
     */
    @Query("select m from MenuEntity m where m.id = ?1")
    MenuEntity getRestaurantMenuById(long menuId);

    /**
     * Counts the promotions the restaurant's promotions list holds: active and not corporate exclusive.
     */
    @Query("select count(p) from RestaurantEntity r join r.promotions p where r = ?1")
    long getPromotionsCount(RestaurantEntity restaurant);

    /**
     * The pattern is compared with the upper-cased name, so the caller gives it in upper case with
     * its own % wildcards; only active restaurants are returned, ordered by name.
     */
    @Query("select r from RestaurantEntity r where upper(r.name) like ?1 and r.city.id = ?2 and r.active = true"
            + " order by r.name")
    List<RestaurantEntity> getSuggestionRestaurants(String pattern, int cityId, Pageable pageable);

    /**
     * Pass a non-empty excludedIds; with nothing to exclude, call the overload above.
     */
    @Query("select r from RestaurantEntity r where upper(r.name) like ?1 and r.city.id = ?2 and r.id not in ?3"
            + " and r.active = true order by r.name")
    List<RestaurantEntity> getSuggestionRestaurants(String pattern, int cityId, List<Long> excludedIds,
            Pageable pageable);

    /**
     * The city's active restaurants, other than the given one, that share a cuisine or a feature with it.
     * An empty list goes to the query as a lone null, which no row matches: MariaDB refuses "in ()".
     */
    default List<RestaurantEntity> findSimilarRestaurants(int cityId, Long restaurantId, List<CuisineEntity> cuisines,
            List<FeatureEntity> features, Pageable pageable) {
        // Example: empty cuisines and features [f] become findSimilar(cityId, restaurantId,
        // [null], [f]), so only a shared feature can match.
        return findSimilar(cityId, restaurantId, cuisines.isEmpty() ? Collections.singletonList(null) : cuisines,
                features.isEmpty() ? Collections.singletonList(null) : features, pageable);
    }

    /**
     * Left joins keep restaurants that have cuisines but no features, or the reverse; distinct
     * folds the repeats a restaurant gets from several matching cuisines or features. A null
     * restaurantId makes r.id <> ?2 unknown, so no row matches.
     */
    @Query("select distinct r from RestaurantEntity r left join r.cuisines c left join r.features f where"
            + " r.city.id = ?1 and r.id <> ?2 and r.active = true and (c in ?3 or f in ?4)")
    List<RestaurantEntity> findSimilar(int cityId, Long restaurantId, List<CuisineEntity> cuisines,
            List<FeatureEntity> features, Pageable pageable);
}
