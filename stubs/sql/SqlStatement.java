/* Stand-in for sqflite's SQL command (a Flutter plugin, not served): the SQL text and its arguments. */
package sql;

import java.util.List;

public final class SqlStatement {
  public final String sql;
  public final List arguments;

  public SqlStatement(String sql, List arguments) {
    this.sql = sql;
    this.arguments = arguments;
  }
}
