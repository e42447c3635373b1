/*
 * Saves restaurants, offers, events, list entries, properties, managers and groups through the
 * library's Spring context, then reloads them and checks the values the entities work out on save
 * or load. Each write runs in its own committed transaction through inTransaction, so the later
 * reads through em see the stored rows. saveRestaurant and saveOffer build the fixtures the tests
 * share. No test removes what it adds, except the rows its own assertions delete.
 */
package com.ro.lib.content.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.common.entity.contact.NeighborhoodEntity;
import com.ro.lib.common.entity.person.PersonEntity;
import com.ro.lib.config.LibraryConfig;
import com.ro.lib.content.entity.list.PlaceListEntryEntity;
import com.ro.lib.content.entity.list.PromotionListEntryEntity;
import com.ro.lib.content.entity.list.RestaurantListEntryEntity;
import com.ro.lib.content.entity.promotion.EventEntity;
import com.ro.lib.content.entity.promotion.OfferEntity;
import com.ro.lib.content.entity.promotion.PromotionEntity;
import com.ro.lib.content.entity.promotion.PromotionEntity.PromotionType;
import com.ro.lib.content.entity.restaurant.RestaurantEntity;
import com.ro.lib.localization.entity.LocalizationEntity;
import com.ro.lib.util.temporal.TemporalRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Supplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;

import org.hibernate.envers.AuditReaderFactory;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = LibraryConfig.class)
public class EntityPersistenceTest {

    @Autowired
    private PlatformTransactionManager transactionManager;
    @PersistenceContext
    private EntityManager em;
    @PersistenceUnit
    private EntityManagerFactory emf;

    /**
     * Runs work in a fresh TransactionTemplate on the injected manager and returns its result;
     * persist and remove on the shared em need such an active transaction.
     */
    private <T> T inTransaction(Supplier<T> work) {
        return new TransactionTemplate(transactionManager).execute(status -> work.get());
    }

    /**
     * Each call creates a new city and neighborhood as well, so restaurants from separate calls
     * share neither. Both sides of the image link are set, the restaurant's list and each image's
     * place; only the second image is flagged as main.
     */
    private RestaurantEntity saveRestaurant(String shortName) {
        return inTransaction(() -> {
            CityEntity city = new CityEntity();
            city.setName("Alexandria");
            em.persist(city);
            NeighborhoodEntity neighborhood = new NeighborhoodEntity();
            // This short name feeds the clean url: the restaurant Joe's in Old Town is later
            // expected as Joe-s-old town.
            neighborhood.setShortName("Old Town");
            neighborhood.setCity(city);
            em.persist(neighborhood);
            RestaurantEntity restaurant = new RestaurantEntity();
            restaurant.setName(shortName);
            restaurant.setShortName(shortName);
            restaurant.setCity(city);
            restaurant.setNeighborhood(neighborhood);
            restaurant.setActive(true);
            PlaceImageEntity plain = new PlaceImageEntity();
            PlaceImageEntity main = new PlaceImageEntity();
            main.setMain(true);
            restaurant.setImages(Arrays.asList(plain, main));
            plain.setPlace(restaurant);
            main.setPlace(restaurant);
            em.persist(restaurant);
            return restaurant;
        });
    }

    /**
     * Creates the offer through the PromotionType factory and casts it; it has a daily rule from
     * 19:30 to 23:00, stored as XML, and three dates.
     */
    private OfferEntity saveOffer(RestaurantEntity restaurant) {
        return inTransaction(() -> {
            OfferEntity offer = (OfferEntity) PromotionEntity.getInstance(PromotionType.OFFER);
            offer.setPlace(restaurant);
            offer.setTitle("Summer Sale!");
            offer.setSummary("summary");
            offer.setDescription("description");
            offer.setActive(true);
            offer.setTemporalRuleXml(new TemporalRule(new LocalTime(19, 30), new LocalTime(23, 0)).toXML());
            LocalDate today = LocalDate.now();
            // Three days ago, today and tomorrow; the reloaded offer is expected to hold only
            // today and tomorrow, so the past date is dropped.
            offer.setDates(Arrays.asList(today.minusDays(3), today, today.plusDays(1)));
            em.persist(offer);
            return offer;
        });
    }

    @Test
    public void savesPlacesWithVenueRowUrlImagesAndArabicNames() {
        RestaurantEntity first = saveRestaurant("Joe's");
        RestaurantEntity second = saveRestaurant("Ann");
        // Expects consecutive ids, since the two saves follow each other with no other place saved
        // in between.
        assertEquals(first.getId() + 1, second.getId());
        // The native query shows that the place's name is stored in commondb.venue, keyed by
        // venue_id.
        assertEquals("Joe's", em.createNativeQuery("select name from commondb.venue where venue_id = ?1")
                .setParameter(1, first.getId()).getSingleResult());
        // Stores one name translation per language for the first place; only the ar row should
        // later count as an Arabic name.
        inTransaction(() -> {
            for (String language : Arrays.asList("ar", "en")) {
                LocalizationEntity translation = new LocalizationEntity();
                // The bean is the PlaceEntity class name, not RestaurantEntity, and the row
                // identifier is the place id.
                translation.setBean("com.ro.lib.content.entity.PlaceEntity");
                translation.setProperty("name");
                translation.setLanguage(language);
                translation.setRowIdentifier(first.getId());
                translation.setValue("name in " + language);
                em.persist(translation);
            }
            return null;
        });

        RestaurantEntity loaded = em.find(RestaurantEntity.class, first.getId());
        assertEquals("Joe-s-old town", loaded.getCleanUrl());
        assertNotNull(loaded.getCreateTimestamp());
        assertNotNull(loaded.getUpdateTimestamp());
        // The main image is second in the list, so the default image is chosen by the main flag,
        // not by position.
        assertTrue(loaded.getDefaultImage().isMain());
        // Two translations exist, but only the ar one comes back: one entry, holding "name in ar".
        assertEquals(1, loaded.getRestaurantArabicNames().size());
        assertEquals("name in ar", loaded.getRestaurantArabicNames().get(0).getValue());

        // Deleting a place keeps the features that other places still use.
        inTransaction(() -> {
            // One feature is shared by both restaurants; the ArrayList copies give each restaurant
            // a resizable list instead of the fixed-size Arrays.asList view.
            FeatureEntity wifi = new FeatureEntity();
            em.persist(wifi);
            // find returns managed entities, so the feature lists set here are written at commit
            // without a merge.
            em.find(RestaurantEntity.class, first.getId()).setFeatures(new ArrayList<>(Arrays.asList(wifi)));
            em.find(RestaurantEntity.class, second.getId()).setFeatures(new ArrayList<>(Arrays.asList(wifi)));
            return null;
        });
        inTransaction(() -> {
            em.remove(em.find(RestaurantEntity.class, first.getId()));
            return null;
        });
        assertNull(em.find(RestaurantEntity.class, first.getId()));
        // The second restaurant still has its feature after the first is removed, so the shared
        // feature row survived the deletion.
        assertEquals(1, em.find(RestaurantEntity.class, second.getId()).getFeatures().size());
    }

    @Test
    public void savesPromotionsWithTemporalRuleSchedulesAndAudit() {
        RestaurantEntity restaurant = saveRestaurant("Promo Place");
        OfferEntity offer = saveOffer(restaurant);
        // A native query shows that the rule's start time is stored in its own start_time column
        // of contentdb.promotion.
        assertEquals("19:30:00", em.createNativeQuery("select start_time from contentdb.promotion where promotion_id = ?1")
                .setParameter(1, offer.getId()).getSingleResult().toString());

        PromotionEntity loaded = em.find(PromotionEntity.class, offer.getId());
        // find on the PromotionEntity base type returns an OfferEntity, so the stored row decides
        // the subclass.
        assertTrue(loaded instanceof OfferEntity);
        assertEquals(PromotionType.OFFER, loaded.getType());
        assertEquals(new LocalTime(19, 30), loaded.getTemporalRule().getStartTime());
        assertEquals(new LocalTime(23, 0), loaded.getEndTime());
        assertEquals(Arrays.asList(LocalDate.now(), LocalDate.now().plusDays(1)), loaded.getDates());
        // The offer has no image of its own and is expected to report its restaurant's main image
        // id; getImageId returns a boxed Long here.
        assertEquals(restaurant.getDefaultImage().getId(), loaded.getImageId().longValue());
        assertEquals("summer-sale", loaded.getCleanUrl());
        // The title "Summer Sale!" gives the clean url summer-sale and the form-encoded title
        // Summer+Sale%21.
        assertEquals("Summer+Sale%21", loaded.getEncodedTitle());
        // The audit reader uses a new EntityManager from emf; the offer was written in one
        // transaction, so one revision is expected.
        assertEquals(1, AuditReaderFactory.get(emf.createEntityManager()).getRevisions(OfferEntity.class, offer.getId()).size());

        // Copies the loaded offer into an EVENT; the end time checked before saving shows that the
        // rule was carried over.
        PromotionEntity event = PromotionEntity.getCopyInstance(PromotionType.EVENT, loaded);
        assertEquals(new LocalTime(23, 0), event.getTemporalRule().getEndTime());
        inTransaction(() -> {
            em.persist(event);
            return null;
        });
        PromotionEntity loadedEvent = em.find(PromotionEntity.class, event.getId());
        assertTrue(loadedEvent instanceof EventEntity);
        assertEquals(PromotionType.EVENT, loadedEvent.getType());
        assertEquals(new LocalTime(19, 30), loadedEvent.getStartTime());
        try {
            // Truncated XML is expected to fail with the parser's IllegalArgumentException and its
            // message prefix, not to be stored.
            loadedEvent.setTemporalRuleXml("<temporalRule start=");
            fail("malformed XML accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Malformed temporal rule XML"));
        }
    }

    @Test
    public void listEntriesReportImageAndActive() {
        RestaurantEntity restaurant = saveRestaurant("Listed");
        OfferEntity offer = saveOffer(restaurant);
        RestaurantListEntryEntity restaurantEntry = new RestaurantListEntryEntity();
        restaurantEntry.setResturant(restaurant);
        PromotionListEntryEntity promotionEntry = new PromotionListEntryEntity();
        promotionEntry.setPromotion(offer);
        inTransaction(() -> {
            em.persist(restaurantEntry);
            em.persist(promotionEntry);
            return null;
        });
        // Both entries are loaded through the PlaceListEntryEntity base type. The restaurant entry
        // reports its restaurant's main image, and the promotion entry reports its offer's image,
        // which again resolves to that restaurant's main image.
        long mainImage = restaurant.getDefaultImage().getId();
        for (long id : new long[] {restaurantEntry.getId(), promotionEntry.getId()}) {
            PlaceListEntryEntity loaded = em.find(PlaceListEntryEntity.class, id);
            assertEquals(mainImage, loaded.getImageId());
            assertTrue(loaded.isActive());
        }
        // An entry with nothing attached reports -1 as image id and is inactive.
        assertEquals(-1, new RestaurantListEntryEntity().getImageId());
        assertFalse(new PromotionListEntryEntity().isActive());
    }

    @Test
    public void savesPropertiesManagersAndGroups() {
        RestaurantEntity first = saveRestaurant("Grouped One");
        RestaurantEntity second = saveRestaurant("Grouped Two");
        // The group is built outside the transaction from detached restaurants and is only merged
        // inside it.
        PlaceGroupEntity group = new PlaceGroupEntity();
        group.setName("Chain");
        group.setPlaces(new HashSet<>(Arrays.asList(first, second)));
        PersonEntity person = new PersonEntity();
        person.setName("Manager");
        // The key is filled inside the transaction once person has an id, then reused after commit
        // to find the manager.
        PlaceManagerEntityId managerId = new PlaceManagerEntityId();
        inTransaction(() -> {
            for (String key : Arrays.asList("parking", "delivery")) {
                PropertyEntity property = new PropertyEntity();
                property.setVenueId(first.getId());
                property.setProperty(key);
                property.setValue("yes");
                em.persist(property);
            }
            em.persist(person);
            PlaceManagerEntity manager = new PlaceManagerEntity();
            manager.setVenueId(first.getId());
            manager.setPersonId(person.getId());
            managerId.setVenueId(first.getId());
            managerId.setPersonId(person.getId());
            em.persist(manager);
            // merge yields a managed copy whose places are managed restaurants; persist on that
            // already managed copy adds nothing further.
            em.persist(em.merge(group));
            return null;
        });

        // The JPQL path p.venue.id shows that setVenueId ties each property to its venue; two
        // properties were saved for the first restaurant.
        assertEquals(2, em.createQuery("select p from PropertyEntity p where p.venue.id = ?1", PropertyEntity.class)
                .setParameter(1, first.getId()).getResultList().size());
        PlaceManagerEntity manager = em.find(PlaceManagerEntity.class, managerId);
        // The manager was stored with ids only, yet loads its person and place.
        assertEquals("Manager", manager.getPerson().getName());
        assertEquals("Grouped One", manager.getPlace().getName());
        PlaceGroupEntity loadedGroup = em.createQuery("select g from PlaceGroupEntity g where g.name = 'Chain'",
                PlaceGroupEntity.class).getSingleResult();
        assertEquals(2, loadedGroup.getPlaces().size());
        // Deleting a group keeps its places.
        inTransaction(() -> {
            // loadedGroup became detached when its query's transaction ended, so it is merged
            // before removal; the restaurant is still found afterwards.
            em.remove(em.merge(loadedGroup));
            return null;
        });
        assertNotNull(em.find(RestaurantEntity.class, first.getId()));
    }
}
