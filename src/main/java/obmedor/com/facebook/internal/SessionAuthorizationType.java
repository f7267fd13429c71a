package obmedor.com.facebook.internal;

/**
 * Callers branching on this type handle exactly these two permission kinds.
 */
public enum SessionAuthorizationType {
    /**
     * Specifies that the user has granted, or is requesting, read permissions.
     */
    READ,
    
    /**
     * Specifies that the user has granted, or is requesting, publish and/or manage permissions.
     */
    PUBLISH
}
