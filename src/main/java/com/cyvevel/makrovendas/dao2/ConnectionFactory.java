/*
 * Opens a JDBC connection to a given server and, when that attempt fails, tries one other server.
 * It also offers close helpers for connections, statements and result sets that accept null.
 * Before each attempt, isReachable takes the host part of the server string through extractHost
 * and probes it over HTTP, so an unreachable host fails before the driver is asked. The URL
 * prefix, driver class, user and password all come from SessionUtil. The fallback target comes
 * from SessionUtil or from the licence held by MainActivity.
 */
package com.cyvevel.makrovendas.dao2;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ConnectionFactory {

	/**
	 * Returns null when the first attempt and its single fallback both fail, and no exception
	 * reaches the caller. The argument decides the fallback: if it equals the principal server,
	 * ignoring spaces and case, the alternative server is tried, otherwise the licence document
	 * string. For example, "srv /base" is probed as host srv and appended to the prefix as
	 * "srv/base".
	 */
	public static Connection openConnection(String servidor) {

		Connection conn = null;
        try {

            if (isReachable(servidor.trim()) == false) {
                throw new Exception();
            }
            StringBuilder strb = new StringBuilder();
            strb.append(SessionUtil.getUrlPrefix());
            strb.append(servidor.replace(" ", "").trim());

            String urConexao = strb.toString();
            // Loading the driver class by name registers it with DriverManager before
            // getConnection looks for a matching driver.
            Class.forName(SessionUtil.getDriverClass()).newInstance();
            conn = DriverManager.getConnection(urConexao, SessionUtil.getUser(),
                    SessionUtil.getPassword());
            // A null connection is turned into an exception, so it takes the same fallback path as
            // a thrown error.
            if (conn == null) {
                throw new Exception();
            }

        } catch (Exception e) {

            // Fall back to the alternative server, or to the URL configured in the licence
            if (servidor.replace(" ", "").trim()
                    .equalsIgnoreCase(SessionUtil.getServidorPrincipal().replace(" ", "").trim())) {
                try {
                    if (isReachable(SessionUtil.getServidorAlternativo().replace(" ", "").trim()) == false) {
                        throw new Exception();
                    }
                    StringBuilder strb = new StringBuilder();
                    strb.append(SessionUtil.getUrlPrefix());
                    strb.append(SessionUtil.getServidorAlternativo().trim().replace(" ", ""));

                    String urConexao = strb.toString();
                    Class.forName(SessionUtil.getDriverClass()).newInstance();
                    conn = DriverManager.getConnection(urConexao, SessionUtil.getUser(),
                            SessionUtil.getPassword());
                    if (conn == null) {
                        throw new Exception();
                    }

                } catch (Exception e1) {
                }

            } else {
                // The licence document string is used as the server address here, and a failure is
                // swallowed as in the other branch, which leaves conn null.
                try {

                    if (MainActivity.licenca.getDocument().replace(" ", "") == null) {
                        throw new Exception();
                    }
                    if (isReachable(MainActivity.licenca.getDocument().trim()) == false) {
                        throw new Exception();
                    }
                    StringBuilder strb = new StringBuilder();
                    strb.append(SessionUtil.getUrlPrefix());
                    strb.append(MainActivity.licenca.getDocument().replace(" ", ""));

                    String urConexao = strb.toString();
                    Class.forName(SessionUtil.getDriverClass()).newInstance();
                    conn = DriverManager.getConnection(urConexao, SessionUtil.getUser(),
                            SessionUtil.getPassword());
                    if (conn == null) {
                        throw new Exception();
                    }

                } catch (Exception e2) {
                }

            }

        }
		return conn;
	}

	public static void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e2) {
			}
		}
	}

	public static void closeStatement(PreparedStatement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Under JDBC, closing the statement also closes its current result set, so the second close
	 * usually finds it already closed; errors from either close are swallowed.
	 */
	public static void closeStatementAndResults(PreparedStatement statement,
			ResultSet resultSet) {
		closeStatement(statement);
		closeResultSet(resultSet);
	}

	public static void closeResultSet(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (Exception e) {
			}
		}
	}

	public static Boolean isReachable(String url) {

		try {
			if (extractHost(url).isEmpty()) {
				return false;
			}
			if (NetworkUtils.isHostReachable("http://" + extractHost(url).trim() + "/", 5000)) {
                return true;

			} else {
                return false;

			}

		} catch (Exception e) {
			return false;
		}

	}
    /**
     * Splits on slashes and keeps the first piece: "srv/base" gives "srv", and a string with no
     * slash comes back whole and trimmed. A leading slash, as in "/base", gives an empty host, and
     * a null input also ends as an empty result through the caught exception.
     */
    public static String extractHost(String str) {

        String result = "";
        try {
            String[] ret = str.split("/");
            if (ret.length > 1) {
                result = ret[0].trim();

            } else {
                result = str.trim();

            }

        } catch (Exception e) {

        }
        return result;
    }

}
