/*
 * Composite key pairing venueId and property, matching PropertyEntity's two @Id fields.
 */
package com.ro.lib.content.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class PropertyEntityId implements Serializable {

	private static final long serialVersionUID = -2922059960081490093L;
	private long venueId;
	private String property;
}
