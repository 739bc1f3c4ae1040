package org.renlevan.hibernate.orm;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * JPA mapped superclass with automatic ID generated value.
 * 
 */
@MappedSuperclass
public class PersistableEntity implements Serializable, Comparable<PersistableEntity> {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Integer id;

	public Integer getId() {
		return id;
	}
	
	/**
	 * {@code PersistableEntity} is new if its identifier is not assigned (null value)
	 * @return true if the identifier is null
	 */
	public boolean isNew() {
		return getId() == null;
	}

	@Override
	public int compareTo(PersistableEntity otherPersistableEntity) {
		// Orders by generated id. Both entities must already be saved: a null id on either side
		// throws NullPointerException, so unsaved entities cannot be sorted.
		return getId().compareTo(otherPersistableEntity.getId());
	}
}
