/*
 * Gson fills both lists; no constructor sets them, so they stay null when absent.
 */
package com.rentalin.api;

import java.util.List;

public class OtherQuestionsResponse {

  private List<String> questions;
  private List<String> errors;

  public List<String> getQuestions()
  {
      return questions;
  }

  public List<String> getErrors()
  {
      return errors;
  }

}
