/*
 * Spring Data queries for features: lookup by a list of ids, and the distinct features of a city's
 * restaurants with the given active flag.
 */
package com.ro.lib.content.repo;

import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.content.entity.FeatureEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface FeatureRepository extends JpaRepository<FeatureEntity, Integer> {

    List<FeatureEntity> findByIdIn(List<Integer> ids);

    @Query("select distinct f from RestaurantEntity r join r.features f where r.city = ?1 and r.active = ?2")
    List<FeatureEntity> findByCityAndActive(CityEntity city, boolean active);
}
