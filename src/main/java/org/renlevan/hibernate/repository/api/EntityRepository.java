package org.renlevan.hibernate.repository.api;

import org.renlevan.hibernate.orm.PersistableEntity;

/**
 * Repository which provides access to a {@code PersistableEntity}
 * @param <T> Associated entity
 */
public interface EntityRepository<T extends PersistableEntity> {
	
	/**
	 * Takes the id produced by PersistableEntity generation; unsaved entities have none.
	 */
	T load(Integer persistableEntityId);
}
