/*
 * Maps a row of the commondb client table: an id the database assigns on insert, and a name;
 * venues point to it through their client_id column.
 */
package com.ro.lib.common.entity.client;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "client", schema = "commondb")
@Data
public class ClientEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "client_id")
    private long id;

    @Column(name = "name")
    private String name;
}
