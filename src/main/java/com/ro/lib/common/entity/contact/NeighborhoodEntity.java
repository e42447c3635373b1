/*
 * Maps a commondb neighborhood row with a name, a short name, its city and an optional parent
 * neighborhood in the same table, so neighborhoods can nest.
 */
package com.ro.lib.common.entity.contact;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "neighborhood", schema = "commondb")
@Data
public class NeighborhoodEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "neighborhood_id")
    private int id;

    @Column(name = "name")
    private String name;

    @Column(name = "short_name")
    private String shortName;

    @ManyToOne
    @JoinColumn(name = "city_id")
    private CityEntity city;

    /**
     * A self-reference through parent_id; the restaurant queries that take a neighborhood id also
     * match that neighborhood's direct children through this link.
     */
    @ManyToOne
    @JoinColumn(name = "parent_id")
    private NeighborhoodEntity parentNeighborhood;
}
