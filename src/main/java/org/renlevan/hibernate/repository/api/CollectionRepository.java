package org.renlevan.hibernate.repository.api;

import org.renlevan.hibernate.orm.PersistableEntity;

/**
 * Repository which persists objects as collection: association entity is loaded from database, then dependants entities can by added or removed  
 * @param <T> Entity type
 */
public interface CollectionRepository<T extends PersistableEntity> extends RootEntityRepository<T> {

	/**
	 * Adds dependant {@code PersistableEntity} to the collection: Association entity is retrieved from database, and dependant entity is added to it. Association entity is then persisted to database.
	 * @param persistableEntity Dependant {@code PersistableEntity}
	 */
	void add(T persistableEntity);
	
	/**
	 * Removes dependant {@code PersistableEntity} from the collection: Association entity is retrieved from database, and dependant entity is removed from it. Association entity is then persisted to database.
	 * @param persistableEntity Dependant {@code PersistableEntity}
	 */
	void remove(T persistableEntity);
}
