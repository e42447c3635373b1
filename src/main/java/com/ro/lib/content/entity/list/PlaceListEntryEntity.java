package com.ro.lib.content.entity.list;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An entry of a place list; each kind of entry tells its image id and whether it is active.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "place_list_entry", schema = "contentdb")
@Getter
@Setter
public abstract class PlaceListEntryEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "entry_id")
    private long id;

    public abstract long getImageId();

    public abstract boolean isActive();
}
