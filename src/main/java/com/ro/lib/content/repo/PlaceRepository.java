/*
 * Repository for places keyed by long id; it also runs the Criteria filters that
 * PlaceSpecifications builds.
 */
package com.ro.lib.content.repo;

import com.ro.lib.content.entity.PlaceEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface PlaceRepository extends JpaRepository<PlaceEntity, Long>, JpaSpecificationExecutor<PlaceEntity> {
}
