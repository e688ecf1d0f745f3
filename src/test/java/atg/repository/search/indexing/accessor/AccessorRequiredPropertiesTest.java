package atg.repository.search.indexing.accessor;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.ServiceException;
import org.junit.jupiter.api.Test;

/** The accessors' @Service names their own required properties, so a missing one stops the start. */
class AccessorRequiredPropertiesTest {

  @Test
  void accessorWithoutItsTargetOrListDoesNotStart() {
    ConcatenatePropertyAccessor concatenate = new ConcatenatePropertyAccessor();
    concatenate.setSourceProperties(new String[] { "title" });
    assertTrue(assertThrows(ServiceException.class, concatenate::startService).getMessage().contains("targetProperty"));
    assertThrows(ServiceException.class, new ChainingPropertyAccessor()::startService);
  }
}
