package org.renlevan.hibernate.repository;

import java.lang.reflect.ParameterizedType;

import org.renlevan.hibernate.orm.PersistableEntity;
import org.renlevan.hibernate.repository.api.EntityRepository;

/**
 * Abstract class which provides Hibernate implementation for EntityRepository interface.
 * @param <T> Associated entity
 */
public abstract class EntityRepositoryHibernate<T extends PersistableEntity> extends RepositoryHibernate implements EntityRepository<T> {

	/**
	 * Load the entity with given id from database, the entity class being the type argument of the concrete repository.
	 * @return matching entity, or null if none
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T load(Integer persistableEntityId) {
		ParameterizedType repositoryType = (ParameterizedType) getClass().getGenericSuperclass();
		return (T) getSession().get((Class<T>) repositoryType.getActualTypeArguments()[0], persistableEntityId);
	}
}
