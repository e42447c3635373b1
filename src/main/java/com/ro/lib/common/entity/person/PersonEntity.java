/*
 * Maps a commondb person row: a name and an id that the database generates.
 */
package com.ro.lib.common.entity.person;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "person", schema = "commondb")
@Data
public class PersonEntity {

    /**
     * Stays 0 until the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "person_id")
    private long id;

    @Column(name = "name")
    private String name;
}
