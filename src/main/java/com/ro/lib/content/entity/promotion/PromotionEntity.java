/*
 * Maps a promotion row in contentdb.promotion to an abstract JPA entity whose concrete subtype is
 * chosen by the string "type" discriminator, with getInstance building an OfferEntity or
 * EventEntity. The schedule rule is held twice: as XML text that is persisted and as a parsed
 * transient TemporalRule. The custom setters and the load and save callbacks keep the two in step.
 * Before each insert or update, prePersist also stamps timestamps, derives cleanUrl from the title
 * and copies start and end times out of the rule. Equality and hashing use only id and title.
 */
package com.ro.lib.content.entity.promotion;

import com.ro.lib.content.entity.PlaceEntity;
import com.ro.lib.util.temporal.TemporalRule;
import com.ro.lib.util.temporal.TemporalRuleXmlParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OrderBy;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Where;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

@Entity
@Table(name = "promotion", schema = "contentdb")
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING, columnDefinition = "varchar(20) DEFAULT NULL")
@Cacheable
@org.hibernate.annotations.Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "ro_single_cache_store")
@Audited
public abstract class PromotionEntity implements Serializable {

    private static final long serialVersionUID = 4231285472333478386L;

    public enum PromotionExclusive {
        ONLINE, CORPORATE;
    }

    public enum PromotionType {
        EVENT, OFFER;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "promotion_id")
    @Getter
    @Setter
    protected long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "venue_id")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "ro_single_cache_store")
    @NotAudited
    @Getter
    @Setter
    protected PlaceEntity place;

    /**
     * Mirrors the discriminator column read-only: with insertable and updatable false, assigning
     * this field never changes the stored type, which follows from the concrete subclass.
     */
    @Column(name = "type", insertable = false, updatable = false)
    @Enumerated(EnumType.STRING)
    @NotAudited
    @Getter
    @Setter
    protected PromotionType type;

    @Column(name = "title", columnDefinition = "varchar(100)  NOT NULL")
    @Getter
    @Setter
    protected String title;

    @Column(name = "summary", columnDefinition = "varchar(300)  NOT NULL")
    @Getter
    @Setter
    protected String summary;

    @Column(name = "description", columnDefinition = "TEXT NOT NULL")
    @Getter
    @Setter
    protected String description;

    /**
     * Only a setter is generated because getImageId below adds a fallback to the place's default
     * image.
     */
    @Column(name = "image_id")
    @Setter
    protected Long imageId;

    @Column(name = "web_order")
    @Getter
    @Setter
    protected int webOrder;

    @Column(name = "promo_code")
    @Getter
    @Setter
    protected String promoCode;

    @Column(name = "active")
    @Getter
    @Setter
    protected boolean active;

    /**
     * No generated setter: setTemporalRuleXml must also reparse the text into temporalRule.
     */
    @Column(name = "temporal_rule", columnDefinition = "TEXT NOT NULL")
    @Getter
    protected String temporalRuleXml;

    /**
     * Not stored; rebuilt from temporalRuleXml on load, on setTemporalRuleXml and before every
     * save.
     */
    @Transient
    @Getter
    protected TemporalRule temporalRule;

    @Column(name = "online_exclusive")
    @Getter
    @Setter
    protected boolean onlineExclusive;

    @Column(name = "corporate_exclusive")
    @Getter
    @Setter
    protected boolean corporateExclusive;

    @Column(name = "visibility")
    @Getter
    @Setter
    protected String visibility;

    @Column(name = "clean_url")
    @Getter
    @Setter
    protected String cleanUrl;

    /**
     * The Where clause is evaluated by the database, so the loaded list holds only schedule dates
     * from the day before the current database date onward, in ascending order.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(schema = "contentdb", name = "promotion_schedule", joinColumns = @JoinColumn(name = "promotion_id"))
    @Column(name = "date")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "ro_single_cache_store")
    @Where(clause = "SUBDATE(CURDATE(), 1) <= date")
    @OrderBy("date asc")
    @NotAudited
    @Getter
    @Setter
    private List<LocalDate> dates;

    @Column(name = "start_time")
    @Getter
    @Setter
    private LocalTime startTime;

    @Column(name = "end_time")
    @Getter
    @Setter
    private LocalTime endTime;

    @Column(name = "min_covers")
    @Getter
    @Setter
    private Integer minCover;

    @Column(name = "max_covers")
    @Getter
    @Setter
    private Integer maxCover;

    @Column(name = "update_timestamp", columnDefinition = "TIMESTAMP DEFAULT CURRENT_TIMESTAMP")
    @Getter
    @Setter
    protected LocalDateTime updateTimestamp;

    @Column(name = "create_timestamp", columnDefinition = "TIMESTAMP DEFAULT CURRENT_TIMESTAMP")
    @Getter
    @Setter
    protected LocalDateTime createTimestamp;

    @Transient
    @Getter
    @Setter
    protected Long numberOfReservations;

    @Transient
    @Getter
    @Setter
    protected Integer numberOfReviews;

    @Transient
    @Getter
    @Setter
    protected Float ratingAverage;

    @Transient
    @Getter
    @Setter
    private Boolean expired;

    public Long getImageId() {
        // With no own image the place's default image id is returned, which loads a lazy place and
        // requires place and its default image to be non-null.
        if (imageId != null)
            return imageId;
        return place.getDefaultImage().getId();
    }

    /**
     * Returns the stored value, possibly null, so copies do not pin the fallback image as their
     * own.
     */
    public Long getRealImageId() {
        return imageId;
    }

    @PostLoad // last step when fetched from db
    public void postLoad() {
        this.temporalRule = TemporalRuleXmlParser.instance.parseTemporalRulesXml(this.temporalRuleXml);
    }

    /**
     * Parses immediately, so temporalRule matches the new text without waiting for a save.
     */
    public void setTemporalRuleXml(String temporalRuleXml) {
        this.temporalRuleXml = temporalRuleXml;
        this.temporalRule = TemporalRuleXmlParser.instance.parseTemporalRulesXml(this.temporalRuleXml);
    }

    /**
     * The rule must be non-null because it is serialized at once; the XML column is what actually
     * gets persisted.
     */
    public void setTemporalRule(TemporalRule temporalRule) {
        this.temporalRule = temporalRule;
        this.temporalRuleXml = this.temporalRule.toXML();
    }

    @PrePersist
    @PreUpdate
    public void prePersist() {
        // Runs on both insert and update, so createTimestamp is kept once set while
        // updateTimestamp is refreshed on every save.
        if (createTimestamp == null)
            createTimestamp = new LocalDateTime(System.currentTimeMillis());
        updateTimestamp = new LocalDateTime(System.currentTimeMillis());

        // Example: "Summer  Jazz Night!" becomes "summer  jazz night", each whitespace becomes "-"
        // giving "summer--jazz-night", and runs of "-" collapse to "summer-jazz-night".
        if (title != null && !title.isEmpty())
            cleanUrl = title.toLowerCase().replaceAll("[^a-zA-Z0-9^-^\\s]", "").trim().replaceAll("\\s", "-")
                    .replaceAll("-+", "-");

        // Reparses the XML rather than trusting temporalRule, so the time columns follow the text
        // that will be stored; the XML must parse to a non-null rule.
        this.temporalRule = TemporalRuleXmlParser.instance.parseTemporalRulesXml(this.temporalRuleXml);
        startTime = this.temporalRule.getStartTime();
        endTime = this.temporalRule.getEndTime();
    }

    /**
     * A null type throws NullPointerException from the enum switch; null is returned only for a
     * constant without a case.
     */
    public static PromotionEntity getInstance(PromotionType type) {
        switch (type) {
        case OFFER:
            return new OfferEntity();
        case EVENT:
            return new EventEntity();
        }

        return null;
    }

    /**
     * Form URL encoding, so spaces become "+"; any failure, such as the NullPointerException a
     * null title causes, falls back to the raw title.
     */
    public String getEncodedTitle() {
        try {
            return URLEncoder.encode(title, "UTF-8");
        } catch (Exception e) {
        }

        return title;
    }

    /**
     * Copies content fields only, leaving id at 0 so the result is unsaved; type comes from the
     * argument, and dates, webOrder, promoCode, visibility, cover limits and timestamps are not
     * copied.
     */
    public static PromotionEntity getCopyInstance(PromotionType type, PromotionEntity source) {
        PromotionEntity promotion = getInstance(type);

        if (promotion != null) {
            promotion.setActive(source.isActive());
            promotion.setDescription(source.getDescription());
            promotion.setSummary(source.getSummary());
            promotion.setImageId(source.getRealImageId());
            // Place and temporal rule are copied by reference, so source and copy share those
            // objects.
            promotion.setPlace(source.getPlace());
            promotion.setOnlineExclusive(source.onlineExclusive);
            promotion.setCorporateExclusive(source.corporateExclusive);
            // Goes through setTemporalRule so the copy's XML column is regenerated from the shared
            // rule.
            promotion.setTemporalRule(source.getTemporalRule());
            promotion.setTitle(source.getTitle());
        }

        return promotion;
    }

    @Override
    public String toString() {
        // Uses getImageId, so printing can load a lazy place and depends on the same non-null
        // place rule.
        return new StringBuilder("PromotionEntity(id=").append(getId()).append(", place=").append(getPlace())
                .append(", type=").append(getType()).append(", title=").append(getTitle()).append(", summary=")
                .append(getSummary()).append(", description=").append(getDescription()).append(", imageId=")
                .append(getImageId()).append(", webOrder=").append(getWebOrder()).append(", promoCode=")
                .append(getPromoCode()).append(", active=").append(isActive()).append(", temporalRuleXml=")
                .append(getTemporalRuleXml()).append(", temporalRule=").append(getTemporalRule())
                .append(", onlineExclusive=").append(isOnlineExclusive()).append(", corporateExclusive=")
                .append(isCorporateExclusive()).append(", visibility=").append(getVisibility()).append(", cleanUrl=")
                .append(getCleanUrl()).append(", dates=").append(getDates()).append(", startTime=")
                .append(getStartTime()).append(", endTime=").append(getEndTime()).append(", minCover=")
                .append(getMinCover()).append(", maxCover=").append(getMaxCover()).append(", updateTimestamp=")
                .append(getUpdateTimestamp()).append(", createTimestamp=").append(getCreateTimestamp())
                .append(", numberOfReservations=").append(getNumberOfReservations()).append(", numberOfReviews=")
                .append(getNumberOfReviews()).append(", ratingAverage=").append(getRatingAverage()).append(", expired=")
                .append(getExpired()).append(")").toString();
    }

    /**
     * Two entities match when id and title are equal, so two unsaved instances with id 0 and the
     * same title compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof PromotionEntity))
            return false;
        final PromotionEntity other = (PromotionEntity) o;
        // The symmetric canEqual check lets a subclass refuse equality with instances of other
        // classes.
        if (!other.canEqual(this))
            return false;
        if (this.getId() != other.getId())
            return false;
        final Object thisTitle = this.getTitle();
        final Object otherTitle = other.getTitle();
        if (thisTitle == null ? otherTitle != null : !thisTitle.equals(otherTitle))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PromotionEntity;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long thisId = this.getId();
        // Folds the long id into an int by XORing its high and low halves; for id 5 this adds 5,
        // giving 59 + 5 = 64 before the title term.
        result = result * PRIME + (int) (thisId >>> 32 ^ thisId);
        final Object thisTitle = this.getTitle();
        // A null title contributes the constant 43, so null titles still hash consistently with
        // equals.
        result = result * PRIME + (thisTitle == null ? 43 : thisTitle.hashCode());
        return result;
    }
}
