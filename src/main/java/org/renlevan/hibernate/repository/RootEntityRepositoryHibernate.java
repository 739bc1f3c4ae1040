package org.renlevan.hibernate.repository;

import java.util.Collections;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.renlevan.hibernate.orm.PersistableEntity;
import org.renlevan.hibernate.repository.api.RootEntityRepository;

/**
 * Abstract class which provides Hibernate implementation for RootEntityRepository interface.
 * @param <T> Associated aggregate root
 */
public abstract class RootEntityRepositoryHibernate<T extends PersistableEntity> extends EntityRepositoryHibernate<T> implements
		RootEntityRepository<T> {

	/**
	 * Save the entity to database.
	 */
	@Override
	public void save(T persistableEntity) {
		// Hibernate assigns the generated id here, so isNew() returns false afterwards.
		getSession().save(persistableEntity);
	}

	/**
	 * Delete the entity from database
	 */
	@Override
	public void delete(T persistableEntity) {
		getSession().delete(persistableEntity);
	}
	
	/**
	 * Utility method to build criteria to retrieve list of entities with specified property equal to given value.
	 * @param propertyName Property to check
	 * @param value Value to check for equality
	 * @param persitableEntityClass Association target entity class
	 * @return matching entities, sorted
	 */
	protected List<T> getPersistableEntitiesByEqualRestriction(String propertyName, Object value, Class<T> persitableEntityClass) {
		Criteria criteria = getSession().createCriteria(persitableEntityClass);
		criteria.add(Restrictions.eq(propertyName, value));
		List<T> persitableEntities = criteria.list();
		// Sorting uses PersistableEntity.compareTo, so results come back in ascending id order.
		// Loaded rows always carry an id, so no null comparison occurs here.
		Collections.sort(persitableEntities);
		return persitableEntities;
	}
	
	/**
	 * Utility method to build criteria to retrieve unique entity with specified property equal to given value.
	 * @param propertyName Property to check
	 * @param value Value to check for equality
	 * @param persitableEntityClass Association target entity class
	 * @return matching entity, or null if none
	 */
	protected Object getUniquePersistableEntityByEqualRestriction(String propertyName, Object value, Class<? extends PersistableEntity> persitableEntityClass) {
		Criteria criteria = getSession().createCriteria(persitableEntityClass);
		criteria.add(Restrictions.eq(propertyName, value));
		// Returns null when nothing matches. Throws NonUniqueResultException when more than one
		// row matches, so the property should hold unique values.
		return criteria.uniqueResult();
	}
}
