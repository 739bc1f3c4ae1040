package org.renlevan.hibernate.repository;

import org.renlevan.hibernate.orm.PersistableEntity;
import org.renlevan.hibernate.repository.api.CollectionRepository;

/**
 * Root entity repository that persists objects as collection: association entity is loaded from database, then dependants entities are added or removed  
 * @param <T> Entity type
 */
public abstract class CollectionRepositoryHibernate<T extends PersistableEntity> extends RootEntityRepositoryHibernate<T> implements CollectionRepository<T> {

}
