/*
 * Composite key for PlaceManagerEntity, whose id field names and types it must match exactly.
 */
package com.ro.lib.content.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Embeddable
@Data
public class PlaceManagerEntityId implements Serializable {

    private static final long serialVersionUID = 8724394037640308765L;

    private long venueId;

    private long personId;

}
