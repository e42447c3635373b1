/*
 * Spring Data repository for cities keyed by integer id, CRUD only.
 */
package com.ro.lib.common.repo;

import com.ro.lib.common.entity.contact.CityEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CityRepository extends JpaRepository<CityEntity, Integer> {
}
