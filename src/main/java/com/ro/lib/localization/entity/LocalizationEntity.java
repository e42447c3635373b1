/*
 * Maps one row of translationdb.translations, a value found by bean class name, property, language
 * and row id. EntityPersistenceTest stores a place's name in two languages this way and expects
 * the Arabic row back through the restaurant.
 */
package com.ro.lib.localization.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * One translated value: the property of a bean (class name) row, in one language.
 */
@Entity
@Table(name = "translations", schema = "translationdb")
@Data
public class LocalizationEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "trans_id")
    private long id;

    @Column(name = "trans_bean")
    private String bean;

    @Column(name = "trans_property")
    private String property;

    @Column(name = "trans_language")
    private String language;

    /**
     * The id of the translated row in its own table, for example a place id.
     */
    @Column(name = "trans_row_identifier")
    private long rowIdentifier;

    @Column(name = "trans_value")
    private String value;
}
