/*
 * Checks the library's behaviour through the example's entities and repositories, which share one
 * session factory and one pair of repositories made once for the class. The in-memory database is
 * created when the factory is built and is never cleared between tests. Each test therefore saves
 * shelves under names no other test uses and asserts only on its own rows. Helpers save or add in
 * their own transaction, and assertions run in a later one, so they see committed rows rather than
 * the instances held in memory.
 */
package org.renlevan.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.renlevan.example.Example.inTransaction;

import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renlevan.example.Example;
import org.renlevan.example.Example.Book;
import org.renlevan.example.Example.BookRepository;
import org.renlevan.example.Example.Shelf;
import org.renlevan.example.Example.ShelfRepository;
import org.renlevan.hibernate.orm.JlotNamingStrategy;

import com.google.inject.Injector;

/**
 * Jobs of the library through the example's repositories.
 */
public class RepositoriesTest {

	private static SessionFactory sessionFactory;
	private static ShelfRepository shelfRepository;
	private static BookRepository bookRepository;

	@BeforeClass
	public static void createRepositories() {
		sessionFactory = Example.buildSessionFactory();
		Injector injector = Example.createInjector(sessionFactory);
		shelfRepository = injector.getInstance(ShelfRepository.class);
		bookRepository = injector.getInstance(BookRepository.class);
	}

	private static Shelf savedShelf(String name) {
		Shelf shelf = new Shelf(name);
		inTransaction(sessionFactory, () -> shelfRepository.save(shelf));
		return shelf;
	}

	private static Book addedBook(String title, Shelf shelf) {
		Book book = new Book(title, shelf);
		inTransaction(sessionFactory, () -> bookRepository.add(book));
		return book;
	}

	/**
	 * save assigns the id, and isNew turns false from then on.
	 */
	@Test
	public void saveAssignsIdSoEntityIsNoLongerNew() {
		Shelf shelf = new Shelf("new");
		assertTrue(shelf.isNew());
		inTransaction(sessionFactory, () -> shelfRepository.save(shelf));
		assertFalse(shelf.isNew());
	}

	@Test
	public void namingStrategyNamesTableAndColumnsOfTheMapping() {
		savedShelf("mapped");
		// A single-column native query lists the bare values, so the row is found by its name.
		inTransaction(sessionFactory, () -> assertTrue(sessionFactory.getCurrentSession().createSQLQuery("select shelf_name from shelf").list().contains("mapped")));
	}

	@Test
	public void loadInNewTransactionGivesSavedRow() {
		Shelf shelf = savedShelf("loaded");
		// The loaded instance comes from another session, so the test compares toString, which
		// joins id and name.
		inTransaction(sessionFactory, () -> assertEquals(shelf.toString(), shelfRepository.load(shelf.getId()).toString()));
	}

	@Test
	public void deletedEntityLoadsAsNull() {
		Shelf shelf = savedShelf("deleted");
		// The shelf is detached here and has no books, so it can be deleted as it is.
		inTransaction(sessionFactory, () -> shelfRepository.delete(shelf));
		inTransaction(sessionFactory, () -> assertNull(shelfRepository.load(shelf.getId())));
	}

	@Test
	public void booksOfOneShelfOnlyInAscendingIdOrder() {
		// the database then returns a shelf's books in descending id order
		inTransaction(sessionFactory, () -> sessionFactory.getCurrentSession().createSQLQuery("create index book_descending on book (shelf_id, book_id desc, book_title)").executeUpdate());
		// A book on another shelf is added between the two, so the lookup must filter by shelf.
		// Ids rise in creation order, so first has the lower id. The expected order is ascending
		// even though the index would return it descending.
		Shelf shelf = savedShelf("listed");
		Book first = addedBook("first", shelf);
		addedBook("other", savedShelf("other"));
		Book second = addedBook("second", shelf);
		inTransaction(sessionFactory, () -> assertEquals("[" + first + ", " + second + "]", bookRepository.getBooks(shelf).toString()));
	}

	@Test
	public void shelfFoundByItsNameAndNullForUnknownName() {
		Shelf shelf = savedShelf("unique");
		inTransaction(sessionFactory, () -> {
			// String.valueOf turns a null result into a failed comparison rather than a
			// NullPointerException.
			assertEquals(shelf.toString(), String.valueOf(shelfRepository.getShelfByName("unique")));
			assertNull(shelfRepository.getShelfByName("no such shelf"));
		});
	}

	@Test
	public void addedBookIsInShelfListUntilRemoved() {
		Shelf shelf = savedShelf("collection");
		Book book = addedBook("added", shelf);
		inTransaction(sessionFactory, () -> assertEquals("[" + book + "]", shelfRepository.load(shelf.getId()).getBooks().toString()));
		// Removing the book from the shelf's list makes it an orphan, so its row is deleted as
		// well.
		inTransaction(sessionFactory, () -> bookRepository.remove(book));
		inTransaction(sessionFactory, () -> {
			assertTrue(shelfRepository.load(shelf.getId()).getBooks().isEmpty());
			assertNull(bookRepository.load(book.getId()));
		});
	}

	// rules and error paths the jobs rest on

	@Test
	public void namingStrategyPrefixesColumnsWithLastTableName() {
		// A fresh strategy has no table name yet, so the first column is prefixed with "null".
		// Each tableName call then sets the prefix for the columns that follow.
		JlotNamingStrategy namingStrategy = new JlotNamingStrategy();
		assertEquals("null_title", namingStrategy.propertyToColumnName("title"));
		assertEquals("shelf", namingStrategy.classToTableName("org.renlevan.Shelf"));
		assertEquals("Shelf_Table", namingStrategy.tableName("Shelf_Table"));
		assertEquals("Shelf_Table_name", namingStrategy.propertyToColumnName("name"));
	}

	@Test
	public void compareToOrdersByIdAndRefusesUnsavedEntity() {
		Shelf first = savedShelf("first");
		Shelf second = savedShelf("second");
		// Shelves compare by id, and the first one saved has the smaller id.
		assertTrue(first.compareTo(second) < 0 && second.compareTo(first) > 0);
		// An unsaved shelf has a null id, and the comparison throws.
		assertThrows(NullPointerException.class, () -> new Shelf("unsaved").compareTo(first));
	}

	@Test
	public void uniqueLookupOfTwoMatchingRowsThrows() {
		savedShelf("twice");
		savedShelf("twice");
		// Two rows match the name, so the unique lookup throws. inTransaction rolls back and lets
		// the exception through.
		assertThrows(NonUniqueResultException.class, () -> inTransaction(sessionFactory, () -> shelfRepository.getShelfByName("twice")));
	}

	@Test
	public void repositoryOutsideTransactionThrows() {
		// No transaction was begun on this thread, and the thread-bound session refuses the load.
		assertThrows(HibernateException.class, () -> shelfRepository.load(1));
	}
}
