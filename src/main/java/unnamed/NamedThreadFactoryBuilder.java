package unnamed;

/** ThreadFactoryBuilder under the name some callers import. */
public class NamedThreadFactoryBuilder extends ThreadFactoryBuilder {
}
