package top.valvanix.blehelper.data.local

/**
 * A generic class that holds a value with its loading status.
 */
@Suppress("DataClassPrivateConstructor")
sealed class Result<out R> {

    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
    object Loading : Result<Nothing>()

    /**
     * Loading is a singleton object, so its branch matches by equality rather than by type.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            Loading -> "Loading"
        }
    }
}
