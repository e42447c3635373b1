/*
 * Maps a named group of places stored in contentdb.place_group, with membership held in the
 * place_group_link table linking group_id to venue_id. Loading a group always brings its places
 * with it in the same join query. Groups compare equal by id alone and print only their name.
 */
package com.ro.lib.content.entity;

import com.ro.lib.data.BaseEntity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Place Group
 */
@Entity
@Table(name = "place_group", schema = "contentdb")
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")
@Data
@ToString(callSuper = false, of = {"name"})
@EqualsAndHashCode(callSuper = false, of = {"id"})
public class PlaceGroupEntity extends BaseEntity {

    // The only field used by equals and hashCode, so two unsaved groups holding the same id count
    // as equal.
    @Id
    @Column(name = "group_id")
    @GeneratedValue(generator = "IdGenerator")
    protected long id;

    @Column(name = "group_name")
    protected String name;

    //Make it eager by default
    @LazyCollection(LazyCollectionOption.FALSE)
    @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH}, fetch = FetchType.EAGER)
    @Fetch(value = FetchMode.JOIN)
    @OrderBy("venue_id desc")
    @JoinTable(
            name = "place_group_link",
            schema = "contentdb",
            joinColumns = @JoinColumn(name = "group_id", referencedColumnName = "group_id"),
            inverseJoinColumns = @JoinColumn(name = "venue_id", referencedColumnName = "venue_id")
    )
    private Set<PlaceEntity> places;

}
