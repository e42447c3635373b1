/*
 * Maps a contentdb place_image row that links an image to its place through venue_id, with a flag
 * for the main image.
 */
package com.ro.lib.content.entity;

import com.fasterxml.jackson.annotation.JsonBackReference;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An image of a place; the place's default image is the one marked main.
 */
@Entity
@Table(name = "place_image", schema = "contentdb")
@Getter
@Setter
public class PlaceImageEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "image_id")
    private long id;

    /**
     * Jackson leaves this side out of JSON, so serializing a place does not loop back through its
     * images.
     */
    @JsonBackReference
    @ManyToOne
    @JoinColumn(name = "venue_id")
    private PlaceEntity place;

    @Column(name = "main")
    private boolean main;
}
