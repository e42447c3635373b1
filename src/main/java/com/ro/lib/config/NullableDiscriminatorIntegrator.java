package com.ro.lib.config;

import org.hibernate.boot.Metadata;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;

/**
 * Hibernate makes a discriminator column NOT NULL, which MariaDB refuses beside the DEFAULT NULL of
 * PromotionEntity's column definition; this lets such columns stay nullable so that hbm2ddl can create
 * the promotion tables. Registered in META-INF/services; it runs before the schema is exported.
 */
public class NullableDiscriminatorIntegrator implements Integrator {

    @Override
    public void integrate(Metadata metadata, SessionFactoryImplementor sessionFactory,
            SessionFactoryServiceRegistry serviceRegistry) {
        for (PersistentClass entity : metadata.getEntityBindings()) {
            if (entity.getDiscriminator() != null) {
                entity.getDiscriminator().getColumnIterator().forEachRemaining(column -> {
                    Column discriminator = (Column) column;
                    if (discriminator.getSqlType() != null && discriminator.getSqlType().contains("DEFAULT NULL")) {
                        discriminator.setNullable(true);
                    }
                });
            }
        }
    }

    @Override
    public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
    }
}
