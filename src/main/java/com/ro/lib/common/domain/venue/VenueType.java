package com.ro.lib.common.domain.venue;

/**
 * The kind of a venue; REST marks a restaurant.
 */
public enum VenueType {
    REST
}
