package com.ro.lib.data;

import org.hibernate.id.IncrementGenerator;

/**
 * Gives a new row the next free id of its entity's table: Hibernate's increment generator, which reads
 * max(id) once and counts up in memory. It takes the table's schema from hibernate.default_schema, which
 * the library's configuration sets to contentdb.
 */
public class IdGenerator extends IncrementGenerator {
}
