/*
 * Exercises the library end to end: two mapped entities, a shelf owning a list of books, each get
 * a repository, and Guice builds both around one session factory on in-memory H2. Every unit of
 * work runs through inTransaction. With the thread session context, each transaction gets a fresh
 * session that closes at commit or rollback, so entities held from one step are detached in the
 * next. That is why the book repository reloads the shelf by id before changing its list, and why
 * main reloads the shelf before deleting it.
 */
package org.renlevan.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.renlevan.hibernate.orm.JlotNamingStrategy;
import org.renlevan.hibernate.orm.PersistableEntity;
import org.renlevan.hibernate.repository.CollectionRepositoryHibernate;
import org.renlevan.hibernate.repository.RootEntityRepositoryHibernate;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Example caller: keeps shelves of books through the library's repositories, on in-memory H2.
 */
public class Example {

	@Entity(name = "Shelf")
	public static class Shelf extends PersistableEntity {

		private static final long serialVersionUID = 1L;

		private String name;

		/**
		 * The list is the inverse side: Book.shelf holds the foreign key, so a book is stored on a
		 * shelf only if its own shelf field is set. orphanRemoval deletes a book's row once it
		 * leaves this list.
		 */
		@OneToMany(mappedBy = "shelf", cascade = CascadeType.ALL, orphanRemoval = true)
		private List<Book> books = new ArrayList<>();

		/**
		 * Hibernate needs a no-argument constructor to build instances when loading rows.
		 */
		protected Shelf() {
		}

		public Shelf(String name) {
			this.name = name;
		}

		public List<Book> getBooks() {
			return books;
		}

		@Override
		public String toString() {
			// Before save the id is null, so a new shelf named "a" prints as "null a".
			return getId() + " " + name;
		}
	}

	@Entity(name = "Book")
	public static class Book extends PersistableEntity {

		private static final long serialVersionUID = 1L;

		private String title;

		/**
		 * The naming strategy maps this to the column shelf_id, as the index in the tests shows.
		 */
		@ManyToOne
		private Shelf shelf;

		/**
		 * Hibernate needs a no-argument constructor to build instances when loading rows.
		 */
		protected Book() {
		}

		public Book(String title, Shelf shelf) {
			this.title = title;
			this.shelf = shelf;
		}

		@Override
		public String toString() {
			return getId() + " " + title;
		}
	}

	public static class ShelfRepository extends RootEntityRepositoryHibernate<Shelf> {

		public Shelf getShelfByName(String name) {
			return (Shelf) getUniquePersistableEntityByEqualRestriction("name", name, Shelf.class);
		}
	}

	/**
	 * Books are added to and removed from the shelf they name.
	 */
	public static class BookRepository extends CollectionRepositoryHibernate<Book> {

		@Override
		public void add(Book book) {
			// The book's own shelf may be detached from an earlier session, so the shelf is loaded
			// again into the current session before its list is changed.
			Shelf shelf = (Shelf) getUniquePersistableEntityByEqualRestriction("id", book.shelf.getId(), Shelf.class);
			shelf.getBooks().add(book);
			// Cascade ALL carries the save to the new book, so the caller's book instance becomes
			// persistent and has its id once the transaction commits.
			getSession().saveOrUpdate(shelf);
		}

		@Override
		public void remove(Book book) {
			Shelf shelf = (Shelf) getUniquePersistableEntityByEqualRestriction("id", book.shelf.getId(), Shelf.class);
			// Books are matched by id, not by instance, because the loaded shelf holds different
			// objects from the caller's book.
			shelf.getBooks().removeIf(shelfBook -> shelfBook.getId().equals(book.getId()));
			getSession().saveOrUpdate(shelf);
		}

		public List<Book> getBooks(Shelf shelf) {
			// Restricting on the association compares the shelf's id, so a detached shelf works
			// here.
			return getPersistableEntitiesByEqualRestriction("shelf", shelf, Book.class);
		}
	}

	/**
	 * Builds the session factory on in-memory H2, tables created anew, with {@code JlotNamingStrategy}.
	 */
	public static SessionFactory buildSessionFactory() {
		// hbm2ddl "create" builds the tables when the factory is built. DB_CLOSE_DELAY=-1 keeps
		// the in-memory database alive between sessions.
		Configuration configuration = new Configuration().setNamingStrategy(new JlotNamingStrategy())
				.addAnnotatedClass(Shelf.class).addAnnotatedClass(Book.class)
				.setProperty("hibernate.connection.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1")
				.setProperty("hibernate.hbm2ddl.auto", "create")
				.setProperty("hibernate.show_sql", "true")
				.setProperty("hibernate.current_session_context_class", "thread");
		return configuration.buildSessionFactory(new StandardServiceRegistryBuilder().applySettings(configuration.getProperties()).build());
	}

	/**
	 * Guice injector which fills the {@code SessionFactory} of the repositories it makes.
	 */
	public static Injector createInjector(SessionFactory sessionFactory) {
		return Guice.createInjector(binder -> binder.bind(SessionFactory.class).toInstance(sessionFactory));
	}

	/**
	 * Runs the step in a transaction of the current session, rolled back if the step throws.
	 */
	public static void inTransaction(SessionFactory sessionFactory, Runnable step) {
		// With the thread context, this session is bound to the calling thread and closes when the
		// transaction ends.
		Transaction transaction = sessionFactory.getCurrentSession().beginTransaction();
		try {
			step.run();
			transaction.commit();
		} finally {
			// After a successful commit the transaction is no longer active. It is still active
			// only if the step or the commit threw, and that exception goes on to the caller after
			// the rollback.
			if (transaction.isActive()) {
				transaction.rollback();
			}
		}
	}

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Usage: Example SHELF [BOOK ...]");
			return;
		}
		SessionFactory sessionFactory = buildSessionFactory();
		Injector injector = createInjector(sessionFactory);
		ShelfRepository shelfRepository = injector.getInstance(ShelfRepository.class);
		BookRepository bookRepository = injector.getInstance(BookRepository.class);

		Shelf shelf = new Shelf(args[0]);
		System.out.println("Shelf new before save: " + shelf.isNew());
		inTransaction(sessionFactory, () -> shelfRepository.save(shelf));
		System.out.println("Shelf new after save: " + shelf.isNew() + ", id " + shelf.getId());
		List<Book> books = new ArrayList<>();
		// With only a shelf name, the range is empty and no book is added.
		for (String title : Arrays.copyOfRange(args, 1, args.length)) {
			Book book = new Book(title, shelf);
			inTransaction(sessionFactory, () -> bookRepository.add(book));
			books.add(book);
		}
		Runnable printBooks = () -> System.out.println("Books of shelf: " + bookRepository.getBooks(shelf));
		inTransaction(sessionFactory, printBooks);
		inTransaction(sessionFactory, () -> System.out.println("Shelf named " + args[0] + ": " + shelfRepository.getShelfByName(args[0])));
		// No shelf has this name, so the lookup prints null.
		inTransaction(sessionFactory, () -> System.out.println("Shelf named not " + args[0] + ": " + shelfRepository.getShelfByName("not " + args[0])));
		if (!books.isEmpty()) {
			inTransaction(sessionFactory, () -> System.out.println("Book loaded by its id: " + bookRepository.load(books.get(0).getId())));
			inTransaction(sessionFactory, () -> bookRepository.remove(books.get(0)));
			inTransaction(sessionFactory, printBooks);
		}
		// The shelf held here never saw books added through reloaded copies, so its list is empty.
		// Loading it gives the current collection for the cascade to delete.
		inTransaction(sessionFactory, () -> shelfRepository.delete(shelfRepository.load(shelf.getId())));
		inTransaction(sessionFactory, () -> System.out.println("Shelf loaded after delete: " + shelfRepository.load(shelf.getId())));
		sessionFactory.close();
	}
}
