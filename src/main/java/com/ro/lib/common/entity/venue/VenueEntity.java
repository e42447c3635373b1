/*
 * Holds the venue fields that subclasses share, each mapped to the secondary table venue. Lombok's
 * equals and hashCode compare only these fields, not those inherited from BaseEntity.
 */
package com.ro.lib.common.entity.venue;

import com.ro.lib.common.domain.venue.VenueType;
import com.ro.lib.common.entity.client.ClientEntity;
import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.common.entity.contact.NeighborhoodEntity;
import com.ro.lib.data.BaseEntity;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The venue columns, stored in the commondb venue table that a subclass names as its secondary table.
 */
@MappedSuperclass
@Data
@EqualsAndHashCode(callSuper = false)
public abstract class VenueEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "name", table = "venue")
    protected String name;

    @Column(name = "short_name", table = "venue")
    protected String shortName;

    /**
     * Stored as the constant's name, so the column holds text such as REST, and renaming a
     * constant orphans rows already written.
     */
    @Column(name = "type", table = "venue")
    @Enumerated(EnumType.STRING)
    protected VenueType type;

    /**
     * city, neighborhood and client are foreign keys kept in the venue table, not in the
     * subclass's own table.
     */
    @ManyToOne
    @JoinColumn(name = "city_id", table = "venue")
    protected CityEntity city;

    @ManyToOne
    @JoinColumn(name = "neighborhood_id", table = "venue")
    protected NeighborhoodEntity neighborhood;

    @ManyToOne
    @JoinColumn(name = "client_id", table = "venue")
    protected ClientEntity client;
}
