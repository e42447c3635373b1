/*
 * Maps a contentdb dining_style row keyed by style_id with a name; each restaurant points to at
 * most one style.
 */
package com.ro.lib.content.entity.restaurant;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "dining_style", schema = "contentdb")
@Data
public class DiningStyleEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "style_id")
    private int id;

    @Column(name = "name")
    private String name;
}
