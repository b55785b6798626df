/*
 * Checks a test definition by validating each resource and then each section, stopping with
 * TELLTestValidationException at the first failure.
 */
package com.melvivik.tell.test.representation;

import app.tell.model.TellResource;
import app.tell.model.TellSection;
import app.tell.model.TellTest;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class TELLTestDefinitionValidator {

  private static final List<String> SPECIAL_RESOURCE_IDS = Arrays.asList("CalibrationVideo", "OverallVideo", ".Inst");

  /**
   * Declared as an inner class, so each instance needs an enclosing validator; validate creates it
   * from its own instance.
   */
  public class TELLTestValidationException extends IllegalStateException {
  }

  private void validate(TellSection section) {
  }

  private void validate(TellResource resource) {
    // TextUtils.isEmpty treats null as empty, so each string field must be non-null and non-empty,
    // and both byte counts must be at least 1.
    if(TextUtils.isEmpty(resource.getRid())
      || TextUtils.isEmpty(resource.getClearChecksum())
      || TextUtils.isEmpty(resource.getEncChecksum())
      || TextUtils.isEmpty(resource.getKey())
      || TextUtils.isEmpty(resource.getExtension())
      || resource.getClearBytes() <= 0
      || resource.getEncBytes() <=0) {
      throw new TELLTestValidationException();
    }
  }

  public void validate(TellTest test) {
    for(TellResource resource : test.getResources()) {
      validate(resource);
    }

    for(TellSection section : test.getSections()) {
      validate(section);
    }
  }

}
