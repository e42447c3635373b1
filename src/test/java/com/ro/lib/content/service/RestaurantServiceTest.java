/*
 * Checks RestaurantService against one shared fixture: two cities, three Cairo neighborhoods,
 * three cuisines, two features, two dining styles, a client, five restaurants, a menu, a property
 * and three offers. The fixture lives in static fields and is built once by the first @Before
 * call. Rows that a test adds or edits stay for the tests that follow, so some assertions compare
 * subsets or stick to Cairo. The helpers turn entity collections into name lists for order checks
 * and name sets for membership checks.
 */
package com.ro.lib.content.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ro.lib.common.domain.venue.VenueType;
import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.common.entity.contact.NeighborhoodEntity;
import com.ro.lib.config.LibraryConfig;
import com.ro.lib.content.dao.RestaurantDao;
import com.ro.lib.content.entity.FeatureEntity;
import com.ro.lib.content.entity.PlaceEntity;
import com.ro.lib.content.entity.PropertyEntity;
import com.ro.lib.content.entity.promotion.PromotionEntity;
import com.ro.lib.content.entity.restaurant.CuisineEntity;
import com.ro.lib.content.entity.restaurant.DiningStyleEntity;
import com.ro.lib.content.entity.restaurant.MenuEntity;
import com.ro.lib.content.entity.restaurant.RestaurantEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = LibraryConfig.class)
public class RestaurantServiceTest {

    /**
     * Static, because JUnit 4 creates a new test instance for each method; a non-null cairo marks
     * the fixture as already built.
     */
    private static CityEntity cairo, giza;
    private static NeighborhoodEntity downtown, garden, zamalek;
    private static CuisineEntity italian, egyptian, sushi;
    private static FeatureEntity wifi, terrace;
    private static DiningStyleEntity casual, fine;
    private static ClientEntity client;
    private static RestaurantEntity pasta, pizza, koshary, closed, grill;
    private static MenuEntity lunch;

    @Autowired
    private RestaurantService service;
    @Autowired
    private PlatformTransactionManager transactionManager;
    @PersistenceContext
    private EntityManager em;

    @Before
    public void fixture() {
        // The Spring test context is cached between methods and the fixture transaction committed,
        // so the rows from the first run are still there.
        if (cairo != null) {
            return;
        }
        new TransactionTemplate(transactionManager).execute(status -> {
            // cairo must be assigned before any neighborhood is built, because neighborhood()
            // reads it to set the city.
            cairo = persist(city("Cairo"));
            giza = persist(city("Giza"));
            downtown = persist(neighborhood("Downtown", null));
            // Garden City's parent is Downtown; the neighborhood filters below rely on this.
            garden = persist(neighborhood("Garden City", downtown));
            zamalek = persist(neighborhood("Zamalek", null));
            italian = persist(named(new CuisineEntity(), CuisineEntity::setName, "Italian"));
            egyptian = persist(named(new CuisineEntity(), CuisineEntity::setName, "Egyptian"));
            sushi = persist(named(new CuisineEntity(), CuisineEntity::setName, "Sushi"));
            wifi = persist(named(new FeatureEntity(), FeatureEntity::setName, "Wifi"));
            terrace = persist(named(new FeatureEntity(), FeatureEntity::setName, "Terrace"));
            casual = persist(named(new DiningStyleEntity(), DiningStyleEntity::setName, "Casual"));
            fine = persist(named(new DiningStyleEntity(), DiningStyleEntity::setName, "Fine Dining"));
            client = persist(named(new ClientEntity(), ClientEntity::setName, "Owner"));
            // lunch is left unpersisted here and reaches the database only through pasta's menus,
            // as readsMenus expects.
            lunch = named(new MenuEntity(), MenuEntity::setName, "Lunch");
            pasta = restaurant("Pasta Nile", garden, 1, 4.0, 10, 2, casual, italian);
            pasta.setFeatures(Arrays.asList(wifi));
            pasta.setMenus(Arrays.asList(lunch));
            pasta.setClient(client);
            pasta.setLongitude(31.2357f);
            pasta.setLatitude(30.0444f);
            pizza = restaurant("Nile Pizza", zamalek, 5, 4.5, 50, 1, fine, italian, egyptian);
            // The only non-guaranteed restaurant; the related-restaurant lookups leave it out.
            pizza.setNonGuaranteed(true);
            pizza.setFeatures(Arrays.asList(terrace));
            pizza.setClient(client);
            pizza.setLongitude(31.2243f);
            pizza.setLatitude(30.0609f);
            koshary = restaurant("Koshary Corner", zamalek, 3, 3.0, 5, 0, casual, egyptian);
            koshary.setLongitude(31.0f);
            koshary.setLatitude(29.8f);
            // Inactive: findByCityId and getCountByCityId count it, giving 4 for Cairo, while
            // findAll, findByCity and countByCityAndActive leave it out, giving 3.
            closed = restaurant("Closed Cafe", zamalek, 0, 0, 0, 3, casual, sushi);
            closed.setActive(false);
            // restaurant() puts every restaurant in Cairo, so grill is moved to Giza afterwards;
            // its neighborhood Zamalek still belongs to Cairo.
            grill = restaurant("Giza Grill", zamalek, 0, 0, 0, 0, casual, sushi);
            grill.setCity(giza);
            // Restaurants are persisted after all their references are set and before the
            // property, which needs pasta's id.
            for (RestaurantEntity restaurant : Arrays.asList(pasta, pizza, koshary, closed, grill)) {
                em.persist(restaurant);
            }
            PropertyEntity property = new PropertyEntity();
            property.setVenueId(pasta.getId());
            property.setProperty("delivery");
            property.setValue("yes");
            em.persist(property);
            // pasta gets an active ordinary offer and an active corporate-exclusive one; koshary's
            // only offer is inactive.
            em.persist(promotion(pasta, true, false));
            em.persist(promotion(pasta, true, true));
            em.persist(promotion(koshary, false, false));
            return null;
        });
    }

    /**
     * Must run inside a transaction because em is the shared transactional EntityManager; returns
     * its argument so fixture fields can be assigned in one line.
     */
    private <T> T persist(T entity) {
        em.persist(entity);
        return entity;
    }

    /**
     * Applies a setter method reference, so one helper names cuisines, features, styles, clients
     * and menus alike.
     */
    private static <T> T named(T entity, BiConsumer<T, String> setName, String name) {
        setName.accept(entity, name);
        return entity;
    }

    private static CityEntity city(String name) {
        return named(new CityEntity(), CityEntity::setName, name);
    }

    private static NeighborhoodEntity neighborhood(String name, NeighborhoodEntity parent) {
        NeighborhoodEntity neighborhood = named(new NeighborhoodEntity(), NeighborhoodEntity::setName, name);
        neighborhood.setShortName(name);
        neighborhood.setCity(cairo);
        neighborhood.setParentNeighborhood(parent);
        return neighborhood;
    }

    /**
     * daysOld moves createTimestamp that many days back; webOrder, rating, reservations and age
     * feed the orderings checked in the tests.
     */
    private static RestaurantEntity restaurant(String name, NeighborhoodEntity neighborhood, int webOrder,
            double rating, long reservations, int daysOld, DiningStyleEntity style, CuisineEntity... cuisines) {
        RestaurantEntity restaurant = named(new RestaurantEntity(), RestaurantEntity::setName, name);
        restaurant.setShortName(name);
        restaurant.setType(VenueType.REST);
        restaurant.setCity(cairo);
        restaurant.setNeighborhood(neighborhood);
        restaurant.setActive(true);
        restaurant.setWebOrder(webOrder);
        restaurant.setRatingAverage(rating);
        restaurant.setOnlineReservations(reservations);
        restaurant.setCreateTimestamp(LocalDateTime.now().minusDays(daysOld));
        restaurant.setDiningStyle(style);
        // A resizable copy, unlike the fixed-size Arrays.asList view; an empty varargs call leaves
        // the restaurant with no cuisines.
        restaurant.setCuisines(new ArrayList<>(Arrays.asList(cuisines)));
        return restaurant;
    }

    private static PromotionEntity promotion(PlaceEntity place, boolean active, boolean corporate) {
        PromotionEntity promotion = PromotionEntity.getInstance(PromotionEntity.PromotionType.OFFER);
        promotion.setPlace(place);
        promotion.setTitle("Offer");
        promotion.setSummary("summary");
        promotion.setDescription("description");
        promotion.setActive(active);
        promotion.setCorporateExclusive(corporate);
        // A shorter HH:mm form than toXML writes; it is parsed when set.
        promotion.setTemporalRuleXml("<temporalRule start=\"19:00\" end=\"22:00\"/>");
        return promotion;
    }

    /**
     * Keeps iteration order and duplicates; names wraps it in a set when only membership matters.
     */
    private static <T> List<String> listed(Collection<T> entities, Function<T, String> name) {
        List<String> names = new ArrayList<>();
        entities.forEach(entity -> names.add(name.apply(entity)));
        return names;
    }

    private static <T> Set<String> names(Collection<T> entities, Function<T, String> name) {
        return new HashSet<>(listed(entities, name));
    }

    private static Set<String> restaurants(Collection<? extends PlaceEntity> places) {
        return names(places, PlaceEntity::getName);
    }

    private static List<String> inOrder(Collection<? extends PlaceEntity> places) {
        return listed(places, PlaceEntity::getName);
    }

    @SafeVarargs
    private static <T> Set<T> set(T... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void looksUpRestaurants() {
        assertEquals("Pasta Nile", service.getById(pasta.getId()).getName());
        assertEquals(set("Pasta Nile", "Koshary Corner"),
                restaurants(service.findAllById(Arrays.asList(pasta.getId(), koshary.getId()))));
        // Checks a subset, because restaurants added by other tests, such as Giza Kebab or the
        // Luxor ones, may also be active.
        Set<String> active = restaurants(service.findAll());
        assertTrue(active.containsAll(set("Pasta Nile", "Nile Pizza", "Koshary Corner", "Giza Grill")));
        assertFalse(active.contains("Closed Cafe"));
        assertEquals(set("Pasta Nile", "Nile Pizza"), restaurants(service.findByClientId(client.getId())));
        assertEquals(set("Pasta Nile", "Nile Pizza"), restaurants(service.findByClient(client)));
        // Only pasta has a property, and its key is delivery; no restaurant has parking, so that
        // lookup is empty.
        assertEquals(set("Pasta Nile"), restaurants(service.findByClientAndProperty(client, "delivery")));
        assertTrue(service.findByClientAndProperty(client, "parking").isEmpty());
    }

    @Test
    public void listsCityRestaurants() {
        // Closed Cafe counts here although it is inactive; Giza Grill belongs to Giza.
        assertEquals(4, service.findByCityId(cairo.getId()).size());
        assertEquals(4, service.getCountByCityId(cairo.getId()));
        // Highest rating first: Nile Pizza 4.5, Pasta Nile 4.0, Koshary Corner 3.0, Closed Cafe 0.
        assertEquals(Arrays.asList("Nile Pizza", "Pasta Nile", "Koshary Corner", "Closed Cafe"),
                inOrder(service.findByCityId(cairo.getId(), 0, 10, "rating")));
        // Name order with page size 2 keeps the first two alphabetically.
        assertEquals(Arrays.asList("Closed Cafe", "Koshary Corner"), inOrder(service.findByCityId(cairo.getId(), 0, 2, "name")));
        // With no sort key, Nile Pizza, the only non-guaranteed one, comes last; the other three
        // follow webOrder from high to low (3, 1, 0), which here is also newest first.
        assertEquals(Arrays.asList("Koshary Corner", "Pasta Nile", "Closed Cafe", "Nile Pizza"),
                inOrder(service.findByCityId(cairo.getId(), 0, 10, null)));
        assertEquals(4, service.findByCityIdOrderdbyNonGaraunteedAndWebOrder(cairo.getId()).size());
        // Active Cairo restaurants, newest first, capped at two: Koshary Corner is created today
        // and Nile Pizza a day ago, so Pasta Nile, two days old, is left out.
        assertEquals(Arrays.asList("Koshary Corner", "Nile Pizza"), inOrder(service.findByCity(cairo, 2)));
        assertEquals(set("Pasta Nile", "Nile Pizza", "Koshary Corner"), restaurants(service.findByCity(cairo)));
        // Random order, so only the set is compared; asking for five returns the three active
        // ones.
        assertEquals(set("Pasta Nile", "Nile Pizza", "Koshary Corner"), restaurants(service.findRandomByCity(cairo, 5)));
        assertEquals(3, service.countByCityAndActive(cairo));
    }

    @Test
    public void cachesTheActiveCount() {
        // Giza Grill is the only active Giza restaurant in the fixture.
        assertEquals(1, service.countByCityAndActive(giza));
        RestaurantEntity second = restaurant("Giza Kebab", zamalek, 0, 0, 0, 0, casual);
        second.setCity(giza);
        new TransactionTemplate(transactionManager).execute(status -> persist(second));
        assertEquals(2, service.findByCity(giza).size());
        // findByCity already sees the new active restaurant, yet the count stays at 1, so
        // countByCityAndActive returns a cached value.
        assertEquals(1, service.countByCityAndActive(giza));
    }

    @Test
    public void filtersByCuisineNeighborhoodAndText() {
        // Italian is served by Pasta Nile and Nile Pizza.
        assertEquals(set("Pasta Nile", "Nile Pizza"), restaurants(service.findByCityCuisine(cairo, italian.getId())));
        // Downtown matches Pasta Nile although it sits in Garden City, whose parent is Downtown.
        assertEquals(set("Pasta Nile"), restaurants(service.findByCityNeighborhood(cairo, downtown.getId())));
        assertEquals(set("Pasta Nile"),
                restaurants(service.findByCityNeighborhoodCuisine(cairo, downtown.getId(), italian.getId())));
        // Pasta Nile is the only Downtown match and it does not serve Egyptian food.
        assertTrue(service.findByCityNeighborhoodCuisine(cairo, downtown.getId(), egyptian.getId()).isEmpty());
        assertEquals(set("Pasta Nile", "Nile Pizza"), restaurants(service.findByCityAndTextQuery(cairo, "Nile")));
    }

    @Test
    public void givesCityFacets() {
        // Sushi is missing: in Cairo it is served only by the inactive Closed Cafe, and Giza Grill
        // lies in Giza.
        assertEquals(set("Italian", "Egyptian"), names(service.getCityCuisines(cairo), CuisineEntity::getName));
        assertEquals(set("Wifi", "Terrace"), names(service.getCityFeatures(cairo), FeatureEntity::getName));
        assertEquals(set("Casual", "Fine Dining"), names(service.getCityDiningStyles(cairo), DiningStyleEntity::getName));
        assertEquals(set("Casual", "Fine Dining"), names(service.getCityDiningStyles(cairo.getId()), DiningStyleEntity::getName));
        // Downtown is listed though no fixture restaurant sits in it directly; it is Garden City's
        // parent.
        assertEquals(set("Garden City", "Zamalek", "Downtown"),
                names(service.getCityNeighborhoods(cairo), NeighborhoodEntity::getName));
        assertEquals(set("Italian", "Egyptian"), names(service.getCityCuisines(cairo.getId()), CuisineEntity::getName));
        assertEquals(set("Wifi", "Terrace"), names(service.getCityFeatures(cairo.getId()), FeatureEntity::getName));
        // An unknown city id gives an empty list, not null.
        assertTrue(service.getCityCuisines(-1).isEmpty());
        assertTrue(names(service.getCuisines(), CuisineEntity::getName).containsAll(set("Italian", "Egyptian", "Sushi")));
        // The map is keyed by long, so the int id is cast before the lookup.
        assertEquals("Sushi", service.getCuisineMap().get((long) sushi.getId()).getName());
    }

    @Test
    public void givesPromotionFacetsAndCounts() {
        // Only pasta has active offers, so each facet comes from pasta alone: Italian, Wifi and
        // Garden City; koshary's inactive offer adds nothing.
        assertEquals(set("Italian"), names(service.getCuisinesWithActivePromotions(cairo), CuisineEntity::getName));
        assertEquals(set("Wifi"), names(service.getFeaturesWithActivePromotions(cairo), FeatureEntity::getName));
        assertEquals(set("Garden City"),
                names(service.getNeighborhoodWithActivePromotions(cairo), NeighborhoodEntity::getName));
        // pasta has two active offers but counts 1, so the corporate-exclusive one is left out;
        // koshary's single offer is inactive, giving 0.
        assertEquals(1, service.getRestaurantPromotionsCount(pasta));
        assertEquals(0, service.getRestaurantPromotionsCount(koshary));
    }

    @Test
    public void readsMenus() {
        assertEquals(Arrays.asList("Lunch"), listed(service.getRestaurantMenu(pasta.getId()), MenuEntity::getName));
        // An unknown restaurant id gives null here, unlike the empty lists of the facet lookups.
        assertNull(service.getRestaurantMenu(-1));
        assertEquals("Lunch", service.getRestaurantMenuById(lunch.getId()).getName());
    }

    @Test
    public void editsRestaurants() {
        assertTrue(service.setRestaurantChef(closed.getId(), "Mona"));
        assertEquals("Mona", service.getById(closed.getId()).getChef());
        assertFalse(service.setRestaurantChef(-1, "Mona"));
        // -5 matches no cuisine and is skipped, so Closed Cafe ends up with Italian only; this
        // edit stays in the fixture for later tests.
        assertTrue(service.setRestaurantCuisines(closed.getId(), new int[] {italian.getId(), -5}));
        assertEquals(set("Italian"), names(service.getById(closed.getId()).getCuisines(), CuisineEntity::getName));
        // An unknown id returns false even with an empty cuisine array.
        assertFalse(service.setRestaurantCuisines(-1, new int[0]));
    }

    @Test
    public void relatesGuaranteedRestaurantsInTiers() {
        // Only Pasta Nile and Koshary Corner are active and guaranteed; each is listed once.
        List<PlaceEntity> related = service.getRelatedGauranteedRestaurants(cairo, service.getById(pasta.getId()));
        assertEquals(2, related.size());
        assertEquals(set("Pasta Nile", "Koshary Corner"), restaurants(related));
        // The given restaurant is among its own results and comes first when only one is asked
        // for.
        assertEquals(Arrays.asList("Koshary Corner"),
                inOrder(service.getRelatedGauranteedRestaurants(cairo, service.getById(koshary.getId()), 1)));

        // A closer tier's match stays ahead of a full page from a looser tier.
        RestaurantEntity match = new TransactionTemplate(transactionManager).execute(status -> {
            CityEntity luxor = persist(city("Luxor"));
            RestaurantEntity last = null;
            // Four Egyptian restaurants in Zamalek, all in Luxor; the last one is then moved to
            // Downtown and switched to Sushi, so it shares only the city with the other three.
            for (String name : Arrays.asList("Luxor One", "Luxor Two", "Luxor Three", "Luxor Sushi")) {
                last = restaurant(name, zamalek, 0, 0, 0, 0, casual, egyptian);
                last.setCity(luxor);
                em.persist(last);
            }
            // last is managed inside this transaction, so these changes are written at commit.
            last.setNeighborhood(downtown);
            last.setCuisines(new ArrayList<>(Arrays.asList(sushi)));
            return last;
        });
        // With a limit of 3, Luxor Sushi itself comes first, followed by two of the other three,
        // which would fill the page on their own.
        assertEquals(Arrays.asList("Luxor Sushi", "Luxor One", "Luxor Two"),
                inOrder(service.getRelatedGauranteedRestaurants(match.getCity(), match, 3)));
    }

    @Test
    public void looksUpByIds() {
        assertEquals("Sushi", service.getCuisineById(sushi.getId()).getName());
        assertEquals("Casual", service.getDiningStyleById(casual.getId()).getName());
        assertEquals("Zamalek", service.getNeighborhoodById(zamalek.getId()).getName());
        // The ids stay Integer, matching the id sets the lookups take.
        Set<Integer> ids = set(italian.getId(), egyptian.getId());
        assertEquals(set("Italian", "Egyptian"), names(service.getCuisinesByIds(ids), CuisineEntity::getName));
        assertEquals(set("Casual"), names(service.getDiningStylesByIds(set(casual.getId())), DiningStyleEntity::getName));
        assertEquals(set("Wifi"), names(service.getfeatureByIds(set(wifi.getId())), FeatureEntity::getName));
        assertEquals(set("Downtown"), names(service.getNeighborhoodsByIds(set(downtown.getId())), NeighborhoodEntity::getName));
    }

    @Test
    public void ranksPopularAndRandom() {
        // Zamalek holds Nile Pizza and Koshary Corner (55 online reservations), Garden City holds
        // Pasta Nile (10) and Downtown holds none, giving this order.
        assertEquals(Arrays.asList("Zamalek", "Garden City", "Downtown"),
                listed(service.getPopularNeighborhoods(cairo.getId(), 30, 3), NeighborhoodEntity::getName));
        // Cairo has three neighborhoods, fewer than the limit of five.
        assertEquals(3, service.getRandomNeighborhoods(cairo.getId(), 5).size());
        // Italian (Pasta Nile and Nile Pizza, 60 reservations) comes ahead of Egyptian (Nile Pizza
        // and Koshary Corner, 55).
        assertEquals(Arrays.asList("Italian", "Egyptian"),
                listed(service.getPopularCuisines(cairo.getId(), 30, 5), CuisineEntity::getName));
        assertEquals(set("Italian", "Egyptian"), names(service.getRandomCuisines(cairo.getId(), 5), CuisineEntity::getName));
    }

    @Test
    public void suggestsPrefixMatchesFirst() {
        // Matching ignores case; Nile Pizza starts with nile and comes before Pasta Nile, which
        // has it as a later word.
        assertEquals(Arrays.asList("Nile Pizza", "Pasta Nile"), inOrder(service.getSuggestionRestaurants("nile", 5, cairo.getId())));
        // Empty text gives no suggestions rather than every restaurant.
        assertTrue(service.getSuggestionRestaurants("", 5, cairo.getId()).isEmpty());
        // Downtown starts with d, while Garden City only contains one, so the prefix match leads.
        assertEquals(Arrays.asList("Downtown", "Garden City"),
                listed(service.getSuggestionNeighborhoods("d", 5, cairo.getId()), NeighborhoodEntity::getName));
        assertEquals(Arrays.asList("Egyptian"), listed(service.getSuggestionCuisines("egy", 5, cairo.getId()), CuisineEntity::getName));
        // Neither name starts with t, so both are matches inside the name and come in alphabetical
        // order.
        assertEquals(Arrays.asList("Egyptian", "Italian"), listed(service.getSuggestionCuisines("t", 5, cairo.getId()), CuisineEntity::getName));
        assertEquals(set("Casual"), names(service.getSuggestionStyles("cas", 5, cairo.getId()), DiningStyleEntity::getName));
    }

    @Test
    public void findsSimilarRestaurants() {
        // Pasta Nile is left out as the restaurant being compared; Nile Pizza shares Italian
        // though not Wifi.
        assertEquals(set("Nile Pizza"), restaurants(service.findSimilarRestaurants(cairo, pasta.getId(),
                Arrays.asList(italian), Arrays.asList(wifi), null)));
        // With koshary's id excluded, both Italian restaurants return, so an empty feature list
        // does not filter anything out.
        assertEquals(set("Pasta Nile", "Nile Pizza"), restaurants(service.findSimilarRestaurants(cairo, koshary.getId(),
                Arrays.asList(italian), new ArrayList<>(), null)));
    }

    @Test
    public void searchesWithSpecifications() {
        // Cairo and active, which selects the three active Cairo fixture restaurants.
        Specifications<RestaurantEntity> spec = Specifications.<RestaurantEntity>where(
                (root, query, cb) -> cb.equal(root.get("city"), cairo)).and((root, query, cb) -> cb.isTrue(root.get("active")));
        assertEquals(3, service.count(spec));
        assertEquals(3, service.findAll(spec).size());
        assertEquals(2, service.findAll(spec, new PageRequest(0, 2)).getContent().size());
    }

    @Test
    public void findsRestaurantsWithinDistance() {
        // The arguments are pasta's own longitude and latitude and a radius of 5, so pasta comes
        // first at distance zero.
        List<RestaurantDao.SlimRestaurantRow> rows = service.findAll(31.2357, 30.0444, 5);
        assertEquals(Arrays.asList("Pasta Nile", "Nile Pizza"), Arrays.asList(rows.get(0).getName(), rows.get(1).getName()));
        assertEquals(2, rows.size());
        // Nile Pizza is 0.0165° of latitude and 0.0114° of longitude away, about 2 km, within the
        // 1 to 3 bound; Koshary Corner, about 0.24° of latitude off, falls outside the radius.
        assertTrue(rows.get(1).getDistance() > 1 && rows.get(1).getDistance() < 3);
    }
}
