/*
 * Serves restaurant content for a city: the restaurants themselves and the cuisines, dining
 * styles, features and neighborhoods attached to them. Most methods pass their arguments to a
 * Spring Data repository, often fixing the active flag to true and turning a count into the size
 * of page 0. A few build their results in steps. Related guaranteed restaurants widen their filter
 * tier by tier until the count is filled, and popular cuisines and neighborhoods are topped up
 * with random ones. Search suggestions take prefix matches before substring matches. Many read
 * methods are @Cacheable in one shared store, while the two setters load an entity, change it,
 * then save and flush it.
 */
package com.ro.lib.content.service;

import com.ro.lib.common.domain.venue.VenueType;
import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.common.entity.contact.NeighborhoodEntity;
import com.ro.lib.common.repo.CityRepository;
import com.ro.lib.common.repo.NeighborhoodRepository;
import com.ro.lib.content.dao.RestaurantDao;
import com.ro.lib.content.entity.FeatureEntity;
import com.ro.lib.content.entity.PlaceEntity;
import com.ro.lib.content.entity.restaurant.CuisineEntity;
import com.ro.lib.content.entity.restaurant.DiningStyleEntity;
import com.ro.lib.content.entity.restaurant.MenuEntity;
import com.ro.lib.content.entity.restaurant.RestaurantEntity;
import com.ro.lib.content.repo.CuisineRepository;
import com.ro.lib.content.repo.DiningStyleRepository;
import com.ro.lib.content.repo.FeatureRepository;
import com.ro.lib.content.repo.PlaceRepository;
import com.ro.lib.content.repo.RestaurantRepository;
import com.ro.lib.content.specification.PlaceSpecifications;
import com.ro.lib.content.specification.RestaurantSpecifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.stereotype.Service;

/**
 * Spring creates one shared instance and injects the repositories and DAO below; besides them the
 * class holds only constants, so it keeps no per-call state.
 */
@Service
public class RestaurantService {
	/**
	 * Default number of places returned by the two-argument getRelatedGauranteedRestaurants.
	 */
	private static final int RELATED_GAURANTEED_RESTAURANT_COUNT = 3;

	@Autowired
	private CityRepository cityRepo;
	@Autowired
	private NeighborhoodRepository neighborhoodRepo;
	@Autowired
	private RestaurantRepository restaurantRepo;
	@Autowired
	private CuisineRepository cuisineRepo;
	@Autowired
	private DiningStyleRepository styleRepo;
	@Autowired
	private FeatureRepository featureRepo;
	@Autowired
	private PlaceRepository placeRepository;
	@Autowired
	private RestaurantDao restaurantDao;
	
	/**
	 * Page size used by findSimilarRestaurants when the caller passes a null count.
	 */
	private static final int SIMILAR_RESTAURANT_DEFAULT_COUNT = 15;

	public List<CuisineEntity> getCuisines() {
		return cuisineRepo.findAll();
	}

	/**
	 * Keys each cuisine by its id widened to long; if two cuisines shared an id, the later one in
	 * findAll order would replace the earlier.
	 */
	public Map<Long, CuisineEntity> getCuisineMap() {
		Map<Long, CuisineEntity> cuisineMap = new HashMap<>();
		for (CuisineEntity cuisine : getCuisines()) {
			cuisineMap.put((long) cuisine.getId(), cuisine);
		}
		return cuisineMap;
	}

	/**
	 * Returns null when no restaurant has the id, as Spring Data's findOne does.
	 */
	public RestaurantEntity getById(long placeId) {
		return restaurantRepo.findOne(placeId);
	}

	public List<RestaurantEntity> findAllById(List<Long> ids) {
		return restaurantRepo.findAllById(ids);
	}

	/**
	 * The count becomes the size of page 0, so at most count random active restaurants come back.
	 */
	public List<RestaurantEntity> findRandomByCity(CityEntity city, int count) {
		return restaurantRepo.findRandomByCityAndActive(city, true, new PageRequest(0, count));
	}

	public List<RestaurantEntity> findAll() {
		return restaurantRepo.findAllActive();
	}

	public List<RestaurantEntity> findByCityId(int cityId) {
		return restaurantRepo.findByCityId(cityId);
	}
	
	public long getCountByCityId(int cityId) {
		return restaurantRepo.getCountByCityId(cityId);
	}
	
	/**
	 * Chooses the ordering from sortBy: "rating" and "name" pick their own queries, and any other
	 * value, null included, falls back to the non-guaranteed and web order query. Calling equals
	 * on the literal keeps a null sortBy from throwing. The page index is zero-based, as in
	 * PageRequest.
	 */
	public List<RestaurantEntity> findByCityId(int cityId, int page, int pageSize, String sortBy) {
		if ("rating".equals(sortBy)) {
			return findByCityIdOrderdbyRatingAverage(cityId, page, pageSize);
		} else if ("name".equals(sortBy)) {
			return findByCityIdOrderdbyName(cityId, page, pageSize);
		} else {
			return findByCityIdOrderdbyNonGaraunteedAndWebOrder(cityId, page, pageSize);
		}
	}
	
	public List<RestaurantEntity> findByCityIdOrderdbyNonGaraunteedAndWebOrder(int cityId) {
		return restaurantRepo.findByCityIdOrderdbyNonGaraunteedAndWebOrder(cityId);
	}
	
	public List<RestaurantEntity> findByCityIdOrderdbyNonGaraunteedAndWebOrder(int cityId, int page, int pageSize) {
		return restaurantRepo.findByCityIdOrderdbyNonGaraunteedAndWebOrder(cityId, new PageRequest(page, pageSize));
	}
	
	public List<RestaurantEntity> findByCityIdOrderdbyName(int cityId, int page, int pageSize) {
		return restaurantRepo.findByCityIdOrderdbyName(cityId, new PageRequest(page, pageSize));
	}
	public List<RestaurantEntity> findByCityIdOrderdbyRatingAverage(int cityId, int page, int pageSize) {
		return restaurantRepo.findByCityIdOrderdbyRatingAverage(cityId, new PageRequest(page, pageSize));
	}

	/**
	 * Takes the first count active restaurants of the city in timestamp order.
	 */
	public List<RestaurantEntity> findByCity(CityEntity city, int count) {
		return restaurantRepo.findByCityAndActiveOrderByTimestamp(city, true, new PageRequest(0, count));
	}

	public List<RestaurantEntity> findByCity(CityEntity city) {
		return restaurantRepo.findByCityAndActive(city, true);
	}

	public List<RestaurantEntity> findByCityCuisine(CityEntity city, Integer cuisineId) {
		return restaurantRepo.findByCityCuisine(city, cuisineId, true);
	}

	public List<RestaurantEntity> findByCityNeighborhood(CityEntity city, Integer neighborhoodId) {
		return restaurantRepo.findByCityNeighborhood(city, neighborhoodId, true);
	}

	public List<RestaurantEntity> findByCityNeighborhoodCuisine(CityEntity city, Integer neighborhoodId,
			Integer cuisineId) {
		return restaurantRepo.findByCityNeighborhoodCuisine(city, neighborhoodId, cuisineId, true);
	}

	/**
	 * Cached in the shared store, so a repeated call with an equal city returns the stored count
	 * instead of querying again until the entry is evicted.
	 */
	@Cacheable("ro_single_cache_store")
	public long countByCityAndActive(CityEntity city) {
		return restaurantRepo.countByCityAndActive(city, true);
	}

	public List<RestaurantEntity> findByCityAndTextQuery(CityEntity city, String query) {

		return restaurantRepo.findByCityAndTextQuery(city, query);
	}

	/**
	 * Reads cuisines linked to the city through cuisineRepo; an unknown id gives an empty list
	 * rather than null. Unlike the CityEntity overload below, this one is not cached and uses a
	 * different repository query.
	 */
	public List<CuisineEntity> getCityCuisines(int cityId) {
		CityEntity city = cityRepo.findOne(cityId);
		if (city != null) {
			return cuisineRepo.findByCityAndActive(city, true);
		}
		return Collections.emptyList();

	}

	/**
	 * Features linked to the city through featureRepo, uncached; an unknown id gives an empty
	 * list.
	 */
	public List<FeatureEntity> getCityFeatures(int cityId) {
		CityEntity city = cityRepo.findOne(cityId);
		if (city != null) {
			return featureRepo.findByCityAndActive(city, true);
		}
		return Collections.emptyList();
	}

	/**
	 * Takes the cuisines of the city's active restaurants; a null city gives an empty list without
	 * touching the repository.
	 */
	@Cacheable("ro_single_cache_store")
	public List<CuisineEntity> getCityCuisines(CityEntity city) {
		if (city != null) {
			return restaurantRepo.getCityActiveRestaurantCuinines(city);
		}
		return Collections.emptyList();
	}

	/**
	 * Dining styles of the city's active restaurants, cached; a null city gives an empty list.
	 */
	@Cacheable("ro_single_cache_store")
	public List<DiningStyleEntity> getCityDiningStyles(CityEntity city) {
		if (city != null) {
			return restaurantRepo.getCityActiveRestaurantDiningStyles(city);
		}
		return Collections.emptyList();
	}

	/**
	 * Looks the city up and hands it to the CityEntity overload, so an unknown id ends in an empty
	 * list.
	 */
	@Cacheable("ro_single_cache_store")
	public List<DiningStyleEntity> getCityDiningStyles(int cityId) {
		CityEntity city = cityRepo.findOne(cityId);
		return getCityDiningStyles(city);
	}

	/**
	 * Features of the city's active restaurants, cached; a null city gives an empty list.
	 */
	@Cacheable("ro_single_cache_store")
	public List<FeatureEntity> getCityFeatures(CityEntity city) {
		if (city != null) {
			return restaurantRepo.getCityActiveRestaurantFeatures(city);
		}
		return Collections.emptyList();
	}

	/**
	 * Collects the neighborhoods of the city's active restaurants and adds each one's parent. A
	 * set makes a parent shared by several children, or already in the list, appear once: children
	 * A and B under parent P give A, B and P. Only one level of parents is added, and the HashSet
	 * does not keep the repository order.
	 */
	@Cacheable("ro_single_cache_store")
	public List<NeighborhoodEntity> getCityNeighborhoods(CityEntity city) {
		if (city != null) {
			List<NeighborhoodEntity> list = restaurantRepo.getCityActiveRestaurantNeighborhoods(city);
			Set<NeighborhoodEntity> setOfNeighborhood = new HashSet<>(list);
			// Add parent neighborhoods
			for (NeighborhoodEntity neighborhood : list) {

				if (neighborhood.getParentNeighborhood() != null) {
					setOfNeighborhood.add(neighborhood.getParentNeighborhood());
				}

			}
			return new ArrayList<>(setOfNeighborhood);

		}
		return Collections.emptyList();
	}

	public List<CuisineEntity> getCuisinesWithActivePromotions(CityEntity city) {
		return restaurantRepo.getCuininesHasPromotions(city, true);
	}

	public List<FeatureEntity> getFeaturesWithActivePromotions(CityEntity city) {
		return restaurantRepo.getFeatureHasPromotions(city, true);
	}

	public List<NeighborhoodEntity> getNeighborhoodWithActivePromotions(CityEntity city) {
		return restaurantRepo.getNeighborhoodHasPromotions(city, true);
	}

	/**
	 * Returns null, not an empty list, when no restaurant has the id, so callers must tell a
	 * missing restaurant apart from one without menus.
	 */
	public List<MenuEntity> getRestaurantMenu(long placeId) {
		RestaurantEntity restaurant = getById(placeId);
		if (restaurant == null) {
			return null;
		}
		return restaurant.getMenus();
	}

	public MenuEntity getRestaurantMenuById(long menuId) {
		return restaurantRepo.getRestaurantMenuById(menuId);
	}
	public long getRestaurantPromotionsCount(RestaurantEntity restaurant) {
		return restaurantRepo.getPromotionsCount(restaurant);
	}

	/**
	 * Loads the restaurant, sets the chef, then saves with an immediate flush. False means either
	 * no restaurant has the id or the save returned null.
	 */
	public boolean setRestaurantChef(long placeId, String chef) {
		RestaurantEntity entity = restaurantRepo.findOne(placeId);
		if (entity == null) {
			return false;
		}
		entity.setChef(chef);
		if (restaurantRepo.saveAndFlush(entity) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces the whole cuisine set from the given ids. Ids with no cuisine are skipped without
	 * error, so an empty array, or one holding only unknown ids, leaves the restaurant with no
	 * cuisines.
	 */
	public boolean setRestaurantCuisines(long placeId, int[] cuisineIds) {
		RestaurantEntity entity = restaurantRepo.findOne(placeId);
		if (entity == null) {
			return false;
		}
		// Clearing before adding means cuisines whose ids are left out of the array are removed,
		// not kept.
		entity.getCuisines().clear();
		for (int cuisineId : cuisineIds) {
			CuisineEntity cuisineEntity = cuisineRepo.getById(cuisineId);
			if (cuisineEntity != null) {
				entity.getCuisines().add(cuisineEntity);
			}
		}
		if (restaurantRepo.saveAndFlush(entity) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Builds an unsaved client holding only the id and uses it as the query argument, so no client
	 * lookup happens here.
	 */
	public List<RestaurantEntity> findByClientId(long clientId) {
		ClientEntity client = new ClientEntity();
		client.setId(clientId);
		return findByClient(client);
	}

	public List<RestaurantEntity> findByClient(ClientEntity client) {
		return restaurantRepo.findByClient(client);
	}

	public List<RestaurantEntity> findByClientAndProperty(ClientEntity client, String property) {
		return restaurantRepo.findByClientAndProperty(client, property);
	}

	public List<PlaceEntity> getRelatedGauranteedRestaurants(CityEntity city, RestaurantEntity restaurant) {
		return getRelatedGauranteedRestaurants(city, restaurant, RELATED_GAURANTEED_RESTAURANT_COUNT);
	}

	/**
	 * Fills up to restaurantCount active guaranteed restaurants of the city in four tiers, each
	 * looser than the last: same cuisines and neighborhood, then same cuisines, then same
	 * neighborhood, then any. A tier runs only while the list is still short, and results keep
	 * tier order, so closer matches come first. If the whole city has fewer matches, the list is
	 * shorter than the count.
	 */
	public List<PlaceEntity> getRelatedGauranteedRestaurants(CityEntity city, RestaurantEntity restaurant,
			int restaurantCount) {
		List<PlaceEntity> places = new ArrayList<>();
		List<PlaceEntity> finalPlaces = new ArrayList<>();
		// Base filter shared by every tier: same city, active, restaurant venue type, guaranteed.
		Specifications<PlaceEntity> specification = Specifications.where(PlaceSpecifications.matchCity(city));
		specification = specification.and(PlaceSpecifications.matchActive());
		specification = specification.and(PlaceSpecifications.matchType(VenueType.REST));
		specification = specification.and(RestaurantSpecifications.matchGauranteedRestaurants());
		List<Integer> cuisineIds = new ArrayList<>();
		List<Integer> neighborhoodIds = new ArrayList<>();
		// With no cuisines the cuisine filter is left out of every tier, so the first tier then
		// matches by neighborhood alone and the second by the base filter alone.
		for (CuisineEntity cuisine : restaurant.getCuisines()) {
			cuisineIds.add(cuisine.getId());
		}
		if (cuisineIds.size() > 0) {
			specification = specification.and(RestaurantSpecifications.matchCuisineIds(cuisineIds));
		}
		// Reads the restaurant's neighborhood directly, so the restaurant passed in has to have
		// one.
		neighborhoodIds.add(restaurant.getNeighborhood().getId());
		if (neighborhoodIds.size() > 0) {
			specification = specification.and(PlaceSpecifications.matchNeighborhoodIds(neighborhoodIds));
		}
		// The same first page of restaurantCount rows is reused for every tier. A later tier may
		// return rows already taken, which the merge drops, so a tier can add fewer than it
		// fetched. For example, with a count of 3, tier one finds 1 row and tier two fetches 3,
		// including that row, giving 3 in all.
		Pageable pageable = new PageRequest(0, restaurantCount);
		finalPlaces = placeRepository.findAll(specification, pageable).getContent();
		// Trimming keeps the list at most restaurantCount long; subList gives a view over the
		// fetched content.
		if (finalPlaces.size() > restaurantCount) {
			finalPlaces = finalPlaces.subList(0, restaurantCount);
		}
		// Tier two drops the neighborhood filter and keeps the cuisine filter when the restaurant
		// has cuisines.
		if (finalPlaces.size() < restaurantCount) {
			specification = Specifications.where(PlaceSpecifications.matchCity(city));
			specification = specification.and(PlaceSpecifications.matchActive());
			specification = specification.and(PlaceSpecifications.matchType(VenueType.REST));
			specification = specification.and(RestaurantSpecifications.matchGauranteedRestaurants());
			if (cuisineIds.size() > 0) {
				specification = specification.and(RestaurantSpecifications.matchCuisineIds(cuisineIds));
			}
			places = placeRepository.findAll(specification, pageable).getContent();
			// The merge keeps a place found by several tiers only once, in tier order. For example,
			// with a count of 3, tier one finds A and tier two finds A, B and C: the merged list is
			// A, B and C, not four entries.
			finalPlaces = new ArrayList<>(new LinkedHashSet<PlaceEntity>(ListUtils.union(finalPlaces, places)));
			if (finalPlaces.size() > restaurantCount) {
				finalPlaces = finalPlaces.subList(0, restaurantCount);
			}
		}
		// Tier three filters by neighborhood only, without the cuisine filter.
		if (finalPlaces.size() < restaurantCount) {
			specification = Specifications.where(PlaceSpecifications.matchCity(city));
			specification = specification.and(PlaceSpecifications.matchActive());
			specification = specification.and(PlaceSpecifications.matchType(VenueType.REST));
			specification = specification.and(RestaurantSpecifications.matchGauranteedRestaurants());
			if (neighborhoodIds.size() > 0) {
				specification = specification.and(PlaceSpecifications.matchNeighborhoodIds(neighborhoodIds));
			}
			places = placeRepository.findAll(specification, pageable).getContent();
			finalPlaces = new ArrayList<>(new LinkedHashSet<PlaceEntity>(ListUtils.union(finalPlaces, places)));
			if (finalPlaces.size() > restaurantCount) {
				finalPlaces = finalPlaces.subList(0, restaurantCount);
			}
		}
		// Tier four uses the base filter alone, so any guaranteed active restaurant in the city
		// can fill the remaining slots.
		if (finalPlaces.size() < restaurantCount) {
			specification = Specifications.where(PlaceSpecifications.matchCity(city));
			specification = specification.and(PlaceSpecifications.matchActive());
			specification = specification.and(PlaceSpecifications.matchType(VenueType.REST));
			specification = specification.and(RestaurantSpecifications.matchGauranteedRestaurants());
			places = placeRepository.findAll(specification, pageable).getContent();
			finalPlaces = new ArrayList<>(new LinkedHashSet<PlaceEntity>(ListUtils.union(finalPlaces, places)));
			if (finalPlaces.size() > restaurantCount) {
				finalPlaces = finalPlaces.subList(0, restaurantCount);
			}
		}
		return finalPlaces;
	}

	/**
	 * Copies the id set into a list for the repository. The set is the cache key, so equal sets
	 * share one cached result.
	 */
	@Cacheable("ro_single_cache_store")
	public List<FeatureEntity> getfeatureByIds(Set<Integer> ids) {

		return featureRepo.findByIdIn(new ArrayList<>(ids));
	}

	@Cacheable("ro_single_cache_store")
	public List<DiningStyleEntity> getDiningStylesByIds(Set<Integer> ids) {

		return styleRepo.findByIdIn(new ArrayList<>(ids));
	}

	/**
	 * Takes neighborhoodCount neighborhoods of the city in the order the repository's random query
	 * returns them.
	 */
	public List<NeighborhoodEntity> getRandomNeighborhoods(int cityId, int neighborhoodCount) {

		return neighborhoodRepo.getRandomNeighborhoods(cityId, new PageRequest(0, neighborhoodCount));
	}

	@Cacheable("ro_single_cache_store")
	public List<NeighborhoodEntity> getNeighborhoodsByIds(Set<Integer> ids) {

		return neighborhoodRepo.getNeighborhoodsByIds(ids);
	}

	/**
	 * Starts from the neighborhoods most popular over the last period days, then tops up with
	 * random ones not already chosen until neighborhoodCount is reached. For example, with a count
	 * of 6 and 4 popular ones, 6 random ones are fetched and the first 2 not among the popular are
	 * added. If the random ones run out, fewer than the count come back. Being cached, a repeat
	 * call with the same arguments returns the stored list, with the window fixed at the call that
	 * filled the cache.
	 */
	@Cacheable("ro_single_cache_store")
	public List<NeighborhoodEntity> getPopularNeighborhoods(int cityId, int period, int neighborhoodCount) {
		// The cutoff is the current time minus period days; a period of 0 uses the current moment.
		LocalDateTime dateTime = LocalDateTime.now().minusDays(period);
		List<NeighborhoodEntity> popularNeighborhoods = neighborhoodRepo.getPopularNeighborhoods(cityId, dateTime,
				new PageRequest(0, neighborhoodCount));
		int remainingNeighborhoodCount = neighborhoodCount - popularNeighborhoods.size();
		List<NeighborhoodEntity> neighborhoodsResult = new ArrayList<>(popularNeighborhoods);
		if (remainingNeighborhoodCount > 0) {
			// A full count of random rows is fetched, since some may already be among the popular
			// ones and be skipped.
			List<NeighborhoodEntity> randomNeighborhoods = neighborhoodRepo.getRandomNeighborhoods(cityId,
					new PageRequest(0, neighborhoodCount));
			for (NeighborhoodEntity randomNeighborhood : randomNeighborhoods) {
				// contains relies on the entity's equals to spot repeats.
				if (!popularNeighborhoods.contains(randomNeighborhood)) {
					neighborhoodsResult.add(randomNeighborhood);
					if (neighborhoodsResult.size() >= neighborhoodCount) {
						return neighborhoodsResult;
					}
				}
			}
		} else {
			return neighborhoodsResult;
		}
		return neighborhoodsResult;
	}

	public List<CuisineEntity> getRandomCuisines(int cityId, int cuisineCount) {

		return cuisineRepo.getRandomCuisines(cityId, new PageRequest(0, cuisineCount));
	}

	/**
	 * Uses the same popular-then-random scheme as getPopularNeighborhoods, applied to cuisines
	 * over the last period days, and is cached the same way.
	 */
	@Cacheable("ro_single_cache_store")
	public List<CuisineEntity> getPopularCuisines(int cityId, int period, int cuisineCount) {
		LocalDateTime dateTime = LocalDateTime.now().minusDays(period);
		List<CuisineEntity> popularCuisines = cuisineRepo.getPopularCuisines(cityId, dateTime,
				new PageRequest(0, cuisineCount));
		int remainingCuisineCount = cuisineCount - popularCuisines.size();
		List<CuisineEntity> cuisinesResult = new ArrayList<>(popularCuisines);
		if (remainingCuisineCount > 0) {
			List<CuisineEntity> randomCuisines = cuisineRepo.getRandomCuisines(cityId, new PageRequest(0, cuisineCount));
			for (CuisineEntity cuisine : randomCuisines) {
				if (!popularCuisines.contains(cuisine)) {
					cuisinesResult.add(cuisine);
					if (cuisinesResult.size() >= cuisineCount) {
						return cuisinesResult;
					}
				}
			}
		} else {
			return cuisinesResult;
		}
		return cuisinesResult;
	}

	@Cacheable("ro_single_cache_store")
	public List<CuisineEntity> getCuisinesByIds(Set<Integer> ids) {

		return cuisineRepo.findByIdIn(new ArrayList<>(ids));
	}

	/**
	 * Builds up to suggestionCount suggestions in two passes: names starting with the trimmed,
	 * upper-cased text, then names containing it anywhere. The second pass runs only when the
	 * first falls short, excludes the ids already found and asks only for the missing number. For
	 * example, with a count of 5 and 2 prefix matches, the substring query asks for 3 more and
	 * skips those 2. Null or empty text returns a new empty list without querying.
	 */
	public List<RestaurantEntity> getSuggestionRestaurants(String searchText, int suggestionCount, int cityId) {

		if (StringUtils.isEmpty(searchText)) {
			return new ArrayList<>();
		}
		searchText = StringUtils.trim(searchText);
		List<RestaurantEntity> suggestionRestaurants = restaurantRepo.getSuggestionRestaurants(StringUtils.upperCase(searchText) + "%",
				cityId, new PageRequest(0, suggestionCount));
		if (suggestionRestaurants.size() < suggestionCount) {

			List<Long> excludeRestaurantIds = new ArrayList<>();
			for (RestaurantEntity restaurant : suggestionRestaurants) {
				excludeRestaurantIds.add(restaurant.getId());
			}
			// When the prefix pass found nothing there are no ids to exclude, so the overload
			// without an exclude list is used and the full count is requested.
			if (excludeRestaurantIds.isEmpty()) {
				suggestionRestaurants.addAll(restaurantRepo.getSuggestionRestaurants("%" + StringUtils.upperCase(searchText) + "%", cityId,
						new PageRequest(0, suggestionCount)));
				return suggestionRestaurants;
			}
			// The page size is the shortfall: suggestionCount minus the number of ids already
			// found.
			suggestionRestaurants.addAll(restaurantRepo.getSuggestionRestaurants("%" + StringUtils.upperCase(searchText) + "%", cityId, excludeRestaurantIds,
				new PageRequest(0, suggestionCount - excludeRestaurantIds.size())));
				return suggestionRestaurants;
		}
		return suggestionRestaurants;
	}

	/**
	 * Uses the same prefix-then-substring scheme as getSuggestionRestaurants, for the
	 * neighborhoods of the city.
	 */
	public List<NeighborhoodEntity> getSuggestionNeighborhoods(String searchText, int suggestionCount, int cityId) {
		if (StringUtils.isEmpty(searchText)) {
			return new ArrayList<>();
		}
		searchText = StringUtils.trim(searchText);
		List<NeighborhoodEntity> suggestionNeighborhoods = neighborhoodRepo.getSuggestionNeighborhoods(StringUtils.upperCase(searchText) + "%",
				cityId, new PageRequest(0, suggestionCount));
		if (suggestionNeighborhoods.size() < suggestionCount) {

			List<Integer> excludeNeighborhoodIds = new ArrayList<>();
			for (NeighborhoodEntity neighborhood : suggestionNeighborhoods) {
				excludeNeighborhoodIds.add(neighborhood.getId());
			}
			if (excludeNeighborhoodIds.isEmpty()) {
				suggestionNeighborhoods.addAll(neighborhoodRepo.getSuggestionNeighborhoods(
						"%" + StringUtils.upperCase(searchText) + "%", cityId, new PageRequest(0, suggestionCount)));
				return suggestionNeighborhoods;
			}
			suggestionNeighborhoods.addAll(neighborhoodRepo.getSuggestionNeighborhoods(
					"%" + StringUtils.upperCase(searchText) + "%", cityId, excludeNeighborhoodIds, new PageRequest(0, suggestionCount - excludeNeighborhoodIds.size())));
			return suggestionNeighborhoods;
		}
		return suggestionNeighborhoods;
	}

	/**
	 * Uses the same prefix-then-substring scheme for cuisines; this repository's exclude overload
	 * takes the exclude list before the city id.
	 */
	public List<CuisineEntity> getSuggestionCuisines(String searchText, int suggestionCount, int cityId) {
		if (StringUtils.isEmpty(searchText)) {
			return new ArrayList<>();
		}
		searchText = StringUtils.trim(searchText);
		List<CuisineEntity> suggestionCuisines = cuisineRepo.getSuggestionCuisines(StringUtils.upperCase(searchText) + "%",
				cityId, new PageRequest(0, suggestionCount));
		if (suggestionCuisines.size() < suggestionCount) {

			List<Integer> excludeCuisineIds = new ArrayList<>();
			for (CuisineEntity cuisine : suggestionCuisines) {
				excludeCuisineIds.add(cuisine.getId());
			}
			if (excludeCuisineIds.isEmpty()) {
				suggestionCuisines.addAll(cuisineRepo.getSuggestionCuisines("%" + StringUtils.upperCase(searchText) + "%", cityId,
						new PageRequest(0, suggestionCount)));
				return suggestionCuisines;
			}
			suggestionCuisines.addAll(cuisineRepo.getSuggestionCuisines("%" + StringUtils.upperCase(searchText) + "%", excludeCuisineIds, cityId,
				new PageRequest(0, suggestionCount - excludeCuisineIds.size())));
				return suggestionCuisines;
		}
		return suggestionCuisines;
	}

	/**
	 * Uses the same prefix-then-substring scheme for dining styles, again passing the exclude list
	 * before the city id.
	 */
	public List<DiningStyleEntity> getSuggestionStyles(String searchText, int suggestionCount, int cityId) {
		if (StringUtils.isEmpty(searchText)) {
			return new ArrayList<>();
		}
		searchText = StringUtils.trim(searchText);
		List<DiningStyleEntity> suggestionStyles = styleRepo.getSuggestionStyles(StringUtils.upperCase(searchText) + "%",
				cityId, new PageRequest(0, suggestionCount));
		if (suggestionStyles.size() < suggestionCount) {

			List<Integer> excludeStyleIds = new ArrayList<>();
			for (DiningStyleEntity style : suggestionStyles) {
				excludeStyleIds.add(style.getId());
			}
			if (excludeStyleIds.isEmpty()) {
				suggestionStyles.addAll(styleRepo.getSuggestionStyles("%" + StringUtils.upperCase(searchText) + "%", cityId,
						new PageRequest(0, suggestionCount)));
				return suggestionStyles;
			}
			suggestionStyles.addAll(styleRepo.getSuggestionStyles("%" + StringUtils.upperCase(searchText) + "%", excludeStyleIds, cityId,
				new PageRequest(0, suggestionCount - excludeStyleIds.size())));
				return suggestionStyles;
		}
		return suggestionStyles;
	}
	
	
	/**
	 * A null count falls back to SIMILAR_RESTAURANT_DEFAULT_COUNT. The city must not be null,
	 * because its id is read directly.
	 */
	public List<RestaurantEntity> findSimilarRestaurants(CityEntity city, Long restaurantId, List<CuisineEntity> cuisines, List<FeatureEntity> features,  Integer restaurantsCount) {
		
		if (restaurantsCount == null) {
			restaurantsCount = SIMILAR_RESTAURANT_DEFAULT_COUNT;
		}
		
		return restaurantRepo.findSimilarRestaurants(city.getId(), restaurantId, cuisines, features, new PageRequest(0, restaurantsCount));
	}
	
	
	public CuisineEntity getCuisineById(int cuisineId) {
		return cuisineRepo.findOne(cuisineId);
	}
	
	public DiningStyleEntity getDiningStyleById(int styleId) {
		return styleRepo.findOne(styleId);
	}
	
	public NeighborhoodEntity getNeighborhoodById(int neighborhoodId) {
		return neighborhoodRepo.findOne(neighborhoodId);
	}

	public long count(Specifications<RestaurantEntity> specification) {
	return restaurantRepo.count(specification);
	}
	
	public List<RestaurantEntity> findAll(Specifications<RestaurantEntity> specification) {
		return restaurantRepo.findAll(specification);
		}

	public Page<RestaurantEntity> findAll(Specifications<RestaurantEntity> specification ,Pageable pageable) {
		return restaurantRepo.findAll(specification, pageable);
		}
	
	/**
	 * Returns slim DAO rows rather than entities, for restaurants within the given distance of the
	 * point x, y.
	 */
	public List<RestaurantDao.SlimRestaurantRow> findAll(double x, double y, int distance) {
		return restaurantDao.getRestaurantsWithinRadius(x,y, distance);
	}
}
