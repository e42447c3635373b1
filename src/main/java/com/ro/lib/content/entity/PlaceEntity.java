/*
 * Maps an abstract place onto the contentdb place table, reading its active flag from the commondb
 * venue table joined on venue_id; subclasses add their own tables under joined inheritance. Its
 * collections bring in images, managers, filtered promotions, features, payment options and Arabic
 * name translations, each loaded lazily. Before every insert or update, prePersist stamps the
 * times and rebuilds cleanUrl from the short name and neighborhood, so both must be set
 * beforehand. getDefaultImage picks one image from the images list.
 */
package com.ro.lib.content.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.ro.lib.common.entity.venue.VenueEntity;
import com.ro.lib.content.entity.promotion.PromotionEntity;
import com.ro.lib.localization.entity.LocalizationEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Where;
import org.hibernate.annotations.WhereJoinTable;
import org.joda.time.LocalDateTime;

/**
 * Generic Place Entity
 */
@Entity
@Table(name = "place", schema = "contentdb")
@SecondaryTable(name = "venue", schema = "commondb", pkJoinColumns = @PrimaryKeyJoinColumn(name = "venue_id", referencedColumnName = "venue_id"))
@Inheritance(strategy = InheritanceType.JOINED)
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "ro_single_cache_store")
@Cacheable
@Data
@ToString(callSuper = true, of = {"id"})
@EqualsAndHashCode(callSuper = true, of = {"id", "longitude", "latitude", "active"})
public abstract class PlaceEntity extends VenueEntity {

    private static final long serialVersionUID = -1418346651013205283L;

    // Shares venue_id with the secondary venue table and with the payment option, image, manager
    // and feature rows, so it keys every joined row; its value comes from the IdGenerator declared
    // on the class.
    @Id
    @Column(name = "venue_id")
    @GeneratedValue(generator = "IdGenerator")
    protected long id;

    @Column(name = "operating_hours")
    protected String operatingHours;

    // Each string is one payment_type row in payment_options keyed by venue_id, cached in the same
    // region as the entity.
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "payment_options", schema = "contentdb", joinColumns = @JoinColumn(name = "venue_id"))
    @Column(name = "payment_type")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "ro_single_cache_store")
    protected List<String> paymentOptions;

    @Column(name = "online_reservations")
    private long onlineReservations;

    @Column(name = "online_users")
    private long onlineUsers;

    @Column(name = "review_count")
    private long reviewCount;

    @Column(name = "rating_avg")
    private double ratingAverage;

    // Longitude, latitude, active and id all feed equals and hashCode, so changing any of them
    // while the entity sits in a hash set, such as a group's places, breaks lookup there.
    @Column(name = "longitude")
    protected Float longitude;

    @Column(name = "latitude")
    protected Float latitude;

    @Column(name = "non_guaranteed")
    protected boolean nonGuaranteed;

    @Column(name = "referral_redemption")
    protected boolean referralRedemptionEnabled;

    @Column(name = "web_order")
    protected int webOrder;

    // Read from and written to the secondary commondb venue table, not the place table.
    @Column(name = "active", table = "venue")
    protected boolean active;

    // Goes through the shared translations table, keeping only rows whose bean, property and
    // language clauses match the name in Arabic for this class, so other properties or languages
    // never show up here.
    @OneToMany(fetch = FetchType.LAZY)
    @JoinTable(schema = "translationdb", name = "translations",
            joinColumns = @JoinColumn(table = "translations", name = "trans_row_identifier", referencedColumnName = "venue_id"),
            inverseJoinColumns = @JoinColumn(table = "translations", name = "trans_id", referencedColumnName = "trans_id")
    )
    @WhereJoinTable(clause = "trans_bean = 'com.ro.lib.content.entity.PlaceEntity' AND trans_property = 'name' AND trans_language = 'ar'")
    private List<LocalizationEntity> restaurantArabicNames;

    @Column(name = "headline", columnDefinition = "TINYTEXT DEFAULT NULL")
    protected String headline;

    @Column(name = "about", columnDefinition = "TEXT DEFAULT NULL")
    protected String about;

    @Column(name = "website")
    protected String website;

    @Column(name = "facebook")
    protected String facebook;

    @Column(name = "twitter")
    protected String twitter;

    @Column(name = "foursquare")
    protected String foursquare;

    @Column(name = "pinterest")
    protected String pinterest;

    @Column(name = "instagram")
    protected String instagram;

    @Column(name = "youtube")
    protected String youtube;

    @Column(name = "clean_url")
    protected String cleanUrl;

    // The image side owns the link through its place field; cascade ALL means saving or removing
    // the place does the same to its images.
    @JsonManagedReference
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "place")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "ro_single_cache_store")
    protected List<PlaceImageEntity> images;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "place")
    protected Set<PlaceManagerEntity> managers;

    // Only promotions with active=1 and corporate_exclusive other than 1 are loaded, highest
    // web_order first, then newest create_timestamp first.
    @JsonManagedReference
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "place", fetch = FetchType.LAZY)
    @OrderBy("web_order desc, create_timestamp desc")
    @Where(clause = "active=1 AND corporate_exclusive!=1 ")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "ro_single_cache_store")
    protected List<PromotionEntity> promotions;

    // Cascade leaves out REMOVE, so deleting a place drops its place_feature links but never the
    // shared features.
    @JsonManagedReference
    @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH}, fetch = FetchType.LAZY)
    @JoinTable(name = "place_feature", schema = "contentdb", joinColumns = @JoinColumn(name = "venue_id"),
            inverseJoinColumns = @JoinColumn(name = "feature_id"))
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "ro_single_cache_store")
    protected List<FeatureEntity> features;

    // The column default only applies to rows written outside this mapping; prePersist always sets
    // both timestamps itself.
    @Column(name = "update_timestamp", columnDefinition = "TIMESTAMP DEFAULT CURRENT_TIMESTAMP")
    private LocalDateTime updateTimestamp;

    @Column(name = "create_timestamp", columnDefinition = "TIMESTAMP DEFAULT CURRENT_TIMESTAMP")
    private LocalDateTime createTimestamp;

    /**
     * Returns the image marked as main, or the first image if none is marked.
     */
    @JsonIgnore
    public PlaceImageEntity getDefaultImage() {
        PlaceImageEntity mainImage = null;
        PlaceImageEntity defaultImage = null;
        List<PlaceImageEntity> placeImages = this.getImages();
        // A null images list is treated the same as an empty one, giving a null result.
        int limit = (placeImages != null) ? placeImages.size() : 0;
        switch (limit) {
            case 0:
                break;
            // With one image it is returned without checking its main flag.
            case 1:
                defaultImage = placeImages.get(0);
                break;
            default:
                Iterator<PlaceImageEntity> i = placeImages.iterator();
                // Stops at the first image marked main, so if several are marked, the earliest in
                // list order wins.
                while (i.hasNext() && mainImage == null) {
                    PlaceImageEntity candidate = i.next();
                    if (candidate.isMain()) {
                        mainImage = candidate;
                    }
                }
                // Example: images A, B(main), C gives B; A, B, C with none marked gives A.
                defaultImage = (mainImage == null) ? placeImages.get(0) : mainImage;
        }
        return defaultImage;
    }

    @PrePersist
    @PreUpdate
    public void prePersist() {
        // Set only on first save, so later updates keep the original creation time.
        if (createTimestamp == null) {
            createTimestamp = new LocalDateTime(System.currentTimeMillis());
        }
        updateTimestamp = new LocalDateTime(System.currentTimeMillis());
        // String.valueOf turns a null short name into the text "null"; the neighborhood and its
        // short name must be non-null here.
        cleanUrl = new StringBuilder(String.valueOf(this.shortName)).append("-").append(this.neighborhood.getShortName().toLowerCase()).toString();
        // Every character other than a letter, digit or space becomes a hyphen, so spaces stay:
        // short name "Cafe.One" with neighborhood "Old Town" gives "Cafe-One-old town".
        cleanUrl = cleanUrl.replaceAll("[^A-Za-z0-9 ]", "-");
    }

}
