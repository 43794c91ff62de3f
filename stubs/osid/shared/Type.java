package osid.shared;

/**
 * Stand-in for the OKI OSID 1.0 API, served by no registry: only the members that this project
 * and its example call or implement.
 */
public abstract class Type implements java.io.Serializable {

    String domain;
    String authority;
    String keyword;
    String description;

    public Type(String domain, String authority, String keyword, String description) {
        this.domain = domain;
        this.authority = authority;
        this.keyword = keyword;
        this.description = description;
    }

    public Type(String domain, String authority, String keyword) {
        this(domain, authority, keyword, "");
    }

    /**
     * Types are equal when domain, authority and keyword are.
     */
    public boolean isEqual(Type type) {
        return type != null && domain.equals(type.domain) && authority.equals(type.authority)
                && keyword.equals(type.keyword);
    }
}
