package oak;

/**
 * Stand-in for the oak library's Sectionable (the library is not served): an item that names the
 * list section it belongs to. SectionAdapter groups consecutive items by it.
 */
public interface Sectionable {

    String getSection();
}
