Feature: Ordering

  Scenario: An order is confirmed
    Given the order form is open
    When "Ada" orders size "l"
    Then the confirmation reads "Ada ordered l"

  Scenario: A confirmation that does not match
    Given the order form is open
    When "Alan" orders size "s"
    Then the confirmation reads "Alan ordered l"
