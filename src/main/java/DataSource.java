/**
 * Contract for a source that can be refreshed on demand and reports a display title.
 */
public interface DataSource
{
    void reload();

    String getTitle();
}
