/*
 * The restaurant row's venue_id is both its key and the link to the row of the inherited
 * PlaceEntity, which adds the chef, cuisines, dining style and menus.
 */
package com.ro.lib.content.entity.restaurant;

import com.ro.lib.content.entity.PlaceEntity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Restaurant: a place with a chef, cuisines, a dining style and menus.
 */
@Entity
@Table(name = "restaurant", schema = "contentdb")
@PrimaryKeyJoinColumn(name = "venue_id")
@Getter
@Setter
public class RestaurantEntity extends PlaceEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "chef")
    private String chef;

    /**
     * Many-to-many through restaurant_cuisine, so one cuisine can serve many restaurants.
     */
    @ManyToMany
    @JoinTable(name = "restaurant_cuisine", schema = "contentdb", joinColumns = @JoinColumn(name = "venue_id"),
            inverseJoinColumns = @JoinColumn(name = "cuisine_id"))
    private List<CuisineEntity> cuisines;

    @ManyToOne
    @JoinColumn(name = "style_id")
    private DiningStyleEntity diningStyle;

    /**
     * A one-way one-to-many: the menu table's venue_id column holds the owner, and persist, merge
     * and remove cascade from the restaurant to its menus.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "venue_id")
    private List<MenuEntity> menus;
}
