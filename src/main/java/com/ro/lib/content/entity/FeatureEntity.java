/*
 * Maps a contentdb feature row, a generated id and a name; restaurants reach features through
 * their features association.
 */
package com.ro.lib.content.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "feature", schema = "contentdb")
@Data
public class FeatureEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "feature_id")
    private int id;

    @Column(name = "name")
    private String name;
}
