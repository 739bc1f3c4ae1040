package org.renlevan.hibernate.repository.api;

import org.renlevan.hibernate.orm.PersistableEntity;

/**
 * Repository which provides access to a {@code PersistableEntity} as aggregate root
 * @param <T> Associated aggregate root
 */
public interface RootEntityRepository<T extends PersistableEntity> extends EntityRepository<T> {

	/**
	 * Only aggregate roots are saved or deleted directly; dependants go through their root.
	 */
	void save(T aggregateRoot);
	
	void delete(T aggregateRoot);
}
