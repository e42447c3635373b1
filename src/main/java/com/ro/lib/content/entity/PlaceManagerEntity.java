/*
 * Links one person to one place as its manager, keyed by the venue_id and person_id pair through
 * PlaceManagerEntityId.
 */
package com.ro.lib.content.entity;

import com.ro.lib.common.entity.person.PersonEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Place Manager Entity
 * Registers a person as manager of a place
 */
@Entity
@Table(name = "place_manager", schema = "contentdb")
@IdClass(PlaceManagerEntityId.class)
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class PlaceManagerEntity {

    /**
     * These two id columns are what gets written; the person and place associations reuse the same
     * columns read-only.
     */
    @Id
    @Column(name = "venue_id")
    private long venueId;

    @Id
    @Column(name = "person_id")
    private long personId;

    /**
     * Marked not insertable or updatable, so setting person alone never changes person_id; set
     * personId too.
     */
    @OneToOne
    @JoinColumn(name = "person_id", insertable = false, updatable = false)
    private PersonEntity person;

    /**
     * Read-only view of the managed place; venueId must be set separately, and this is the field
     * PlaceEntity.managers maps by.
     */
    @OneToOne
    @JoinColumn(name = "venue_id", insertable = false, updatable = false)
    private PlaceEntity place;

}
