/*
 * Maps a contentdb menu row with a generated id and a name; RestaurantEntity's menus mapping
 * writes the owning venue_id column.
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
@Table(name = "menu", schema = "contentdb")
@Data
public class MenuEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "menu_id")
    private long id;

    @Column(name = "name")
    private String name;
}
