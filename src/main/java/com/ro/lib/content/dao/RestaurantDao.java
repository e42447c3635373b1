/*
 * Finds active restaurants near a point with one native SQL query run through the JPA
 * EntityManager, then copies each raw result row into a SlimRestaurantRow with id, name,
 * coordinates and distance in kilometres.
 */
package com.ro.lib.content.dao;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.stereotype.Repository;

@Repository
public class RestaurantDao {

    /**
     * The inner select computes distance so the outer WHERE can filter and sort on that alias,
     * which a WHERE at the same level cannot see; ST_Distance_Sphere returns metres, hence the
     * division by 1000.
     */
    private static final String WITHIN_RADIUS_SQL = "SELECT * FROM (SELECT p.venue_id, v.name, p.longitude, p.latitude,"
            + " ST_Distance_Sphere(POINT(p.longitude, p.latitude), POINT(?1, ?2)) / 1000 AS distance"
            + " FROM contentdb.restaurant r JOIN contentdb.place p ON p.venue_id = r.venue_id"
            + " JOIN commondb.venue v ON v.venue_id = r.venue_id WHERE v.active = 1) d"
            + " WHERE d.distance <= ?3 ORDER BY d.distance";

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The active restaurants within distance kilometres of the point (x longitude, y latitude),
     * nearest first.
     */
    public List<SlimRestaurantRow> getRestaurantsWithinRadius(double x, double y, int distance) {
        List<?> rows = entityManager.createNativeQuery(WITHIN_RADIUS_SQL).setParameter(1, x).setParameter(2, y)
                .setParameter(3, distance).getResultList();
        List<SlimRestaurantRow> result = new ArrayList<>();
        for (Object row : rows) {
            Object[] columns = (Object[]) row;
            // Columns arrive in the select's order: venue_id, name, longitude, latitude, distance.
            // Reading numbers through Number accepts whichever numeric class the driver returns.
            // For example, a place 1.5 km away is kept with distance 2 and comes back as 1.5.
            result.add(new SlimRestaurantRow(((Number) columns[0]).longValue(), (String) columns[1],
                    ((Number) columns[2]).doubleValue(), ((Number) columns[3]).doubleValue(),
                    ((Number) columns[4]).doubleValue()));
        }
        return result;
    }

    @Data
    @AllArgsConstructor
    public static class SlimRestaurantRow {
        private long id;
        private String name;
        private double longitude;
        private double latitude;
        private double distance;
    }
}
