package org.renlevan.hibernate.repository;

import javax.inject.Inject;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Abstract base repository maintaining reference to SessionFactory to access associated database.
 * 
 */
public abstract class RepositoryHibernate {

	/**
	 * Injected database session factory.
	 */
	@Inject
	private SessionFactory sessionFactory;

	/**
	 * Gets current session associated to underlying database.
	 * @return current session
	 */
	protected Session getSession() {
		// Uses the session bound to the current context and throws HibernateException when none is
		// bound.
		return sessionFactory.getCurrentSession();
	}
}
