package jaldalix.optional.cloudgame;

/**
 * A pod command's payload: {"data": ...}.
 */
public class DataWrapper<T> {
    public T data;
}
