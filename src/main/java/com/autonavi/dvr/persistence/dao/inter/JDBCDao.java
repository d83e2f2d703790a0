package com.autonavi.dvr.persistence.dao.inter;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.persistence.dao.table.DaoConfig;
import com.autonavi.dvr.persistence.model.AbstractEntity;
import com.autonavi.dvr.persistence.util.SQLBuilder;
import com.autonavi.dvr.persistence.util.StringUtils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class JDBCDao<T extends AbstractEntity> implements ICrudOpera<T> {
	private static final Logger log = Logger.getLogger("AbstractDao");
	/**
	 * JDBC URL used both to find a registered driver and to open every connection.
	 */
	private String path;
	private SQLBuilder builder;
	private DaoConfig daoConfig;
	/**
	 * Stays null when the two-argument constructor is used, and is passed to `driver.connect` as
	 * it is.
	 */
	private Properties properties;

	public JDBCDao(String path, DaoConfig daoConfig) {
		super();
		this.path = path;
		this.builder = daoConfig.getBuilder();
		this.daoConfig = daoConfig;
	}

	public JDBCDao(String path, Properties properties, DaoConfig daoConfig) {
		super();
		this.path = path;
		this.properties = properties;
		this.builder = daoConfig.getBuilder();
		this.daoConfig = daoConfig;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> list(String selection, String[] selectionArgs) {
		List<T> dataList = new ArrayList<T>();
		ResultSet resultSet = null;
		Statement statement = null;
		PreparedStatement pStatement = null;
		Connection connection = null;
		T entity;
		try {
			Driver driver = DriverManager.getDriver(path);
			connection = driver.connect(path, properties);
			if (selectionArgs == null || selectionArgs.length == 0) {
				statement = connection.createStatement();
			} else {
				pStatement = connection.prepareStatement(builder
						.list(selection));
				if (selectionArgs != null && selectionArgs.length > 0) {
					for (int i = 0; i < selectionArgs.length; i++) {
						pStatement.setString(i + 1, selectionArgs[i]);
					}
				}
			}
			if (statement != null) {
				resultSet = statement.executeQuery(builder.list(selection));
			} else {
				resultSet = pStatement.executeQuery();
			}
			if (resultSet != null) {
				try {
					// One instance is created from the configured bean class and `readEntity` is
					// called on it for every row. Each row's returned value is added, so whether
					// rows share one object depends on `readEntity`.
					entity = (T) daoConfig.getBean().newInstance();
					while (resultSet.next()) {
						dataList.add((T) entity.readEntity(resultSet));
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.e("jdbc err:" + e.getMessage());
		} catch (NullPointerException e) {
			e.printStackTrace();
			log.e("jdbc err:" + e.getMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}

				if (statement != null) {
					statement.close();
				}

				if (pStatement != null) {
					pStatement.close();
				}

				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				log.e("jdbc err:" + e.getMessage());
			}
		}

		return dataList;
	}

	@Override
	public long insert(T entity) {
		if (entity == null) {
			log.e("jdbc err, entity = null");
			return -1;
		}
		Connection connection = null;
		PreparedStatement pStatement = null;
		ResultSet resultSet = null;
		Statement statement = null;
		try {
			Driver driver = DriverManager.getDriver(path);
			connection = driver.connect(path, properties);
			pStatement = connection.prepareStatement(builder.insert());
			// This second statement exists only for the MAX(_id) lookup after the insert.
			statement = connection.createStatement();
			entity.bindValues(pStatement);
			if (pStatement.executeUpdate() > 0 && daoConfig.isAutoGen()) {// if the primary key is auto
											// increment
				resultSet = statement
						.executeQuery("SELECT MAX(_id) FROM "
								+ daoConfig.getTableName());
				if (resultSet != null && resultSet.next()) {
					return resultSet.getLong(1);
				} else {
					return -1;
				}
			}
			return 1;
		} catch (SQLException e) {
			e.printStackTrace();
			log.e("jdbc err:", e);
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}

				if (statement != null) {
					statement.close();
				}

				if (pStatement != null) {
					pStatement.close();
				}

				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				log.e("jdbc err:" + e.getMessage());
			}

		}
		return -1;
	}

	/**
	 * @return true/false:insert sucess or failed.
	 */
	@Override
	public boolean insert(List<T> entitys) {
		if (entitys == null || entitys.size() == 0) {
			return false;
		}

		Connection connection = null;
		PreparedStatement pStatement = null;
		try {
			Driver driver = DriverManager.getDriver(path);
			connection = driver.connect(path, properties);
			connection.setAutoCommit(false);
			pStatement = connection.prepareStatement(builder.insert());
			for (T entity : entitys) {
				entity.bindValues(pStatement);
				pStatement.addBatch();
			}
			pStatement.executeBatch();
			connection.commit();
			return true;
		} catch (SQLException e) {
			log.e("jdbc err:" + e.getMessage());
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
					log.e("jdbc err:" + e.getMessage());
				}
			}
		} catch (NullPointerException e) {
			log.e("jdbc err:" + e.getMessage());
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
					log.e("jdbc err:" + e.getMessage());
				}
			}
		} finally {
			try {
				if (pStatement != null) {
					pStatement.close();
				}
				if (connection != null) {
					// Auto-commit is switched back on before the connection is closed.
					connection.setAutoCommit(true);
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log.e("jdbc err:" + e.getMessage());
			}

		}

		return false;
	}

	@Override
	public int delete(String whereClause, String[] whereArgs) {
		int num = StringUtils.count(whereClause, "?");
		if (num > (whereArgs != null ? whereArgs.length : 0)) {
			log.e("jdbc err, whereArgs.length != the num in whereCalse");
			return -1;
		}
		Connection connection = null;
		PreparedStatement pStatement = null;
		try {
			Driver driver = DriverManager.getDriver(path);
			connection = driver.connect(path, properties);
			pStatement = connection.prepareStatement(builder.delete(whereClause));
			for (int i = 0; i < num; i++) {
				pStatement.setString(i + 1, whereArgs[i]);
			}
			return pStatement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			log.e("jdbc err:" + e.getMessage());
		} finally {
			try {
				if (pStatement != null) {
					pStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log.e("jdbc err:" + e.getMessage());
			}
		}
		return -1;
	}

	@Override
	public int update(Map<String, Object> values, String whereClause,
			String[] whereArgs) {
		int num = StringUtils.count(whereClause, "?");
		if (num > (whereArgs != null ? whereArgs.length : 0)) {
			log.e("jdbc err, whereArgs.length != the num in whereCalse");
			return -1;
		}
		Connection connection = null;
		PreparedStatement pStatement = null;
		try {
			Driver driver = DriverManager.getDriver(path);
			connection = driver.connect(path, properties);
			pStatement = connection.prepareStatement(builder.update(values,
					whereClause));
			for (int i = 0; i < num; i++) {
				pStatement.setString(i + 1, whereArgs[i]);
			}
			return pStatement.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			log.e("jdbc err:" + e.getMessage());
		} catch (NullPointerException e) {
			e.printStackTrace();
			log.e("jdbc err:" + e.getMessage());
		} finally {
			try {
				if (pStatement != null) {
					pStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				log.e("jdbc err:" + e.getMessage());
			}

		}
		return -1;
	}

	@Override
	public boolean update(List<Map<String, Object>> valueList,
			List<String> whereCalseList) {
		if (valueList == null) {
			log.e("jdbc err,update values = null");
			return false;
		}
		int whereCount = whereCalseList != null ? whereCalseList.size() : 0;
		Connection connection = null;
		Statement statement = null;
		int index = -1;
		try {
			Driver driver = DriverManager.getDriver(path);
			connection = driver.connect(path, properties);
			statement = connection.createStatement();
			for (Map<String, Object> values : valueList) {
				if (++index < whereCount) {
					statement.executeUpdate(builder.update(values,
							whereCalseList.get(index)));
				}
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			log.e("jdbc err:" + e.getMessage());
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				log.e("jdbc err:" + e.getMessage());
			}
		}
		return false;
	}

	@Override
	public ResultSet query(String sql) {
		ResultSet resultSet = null;
		Connection connection = null;
		Statement statement = null;

		// the connection stays open so the caller can read the result set
		try {
			Driver driver = DriverManager.getDriver(path);
			connection = driver.connect(path, properties);
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
		} catch (SQLException e) {
			log.e("jdbc err:" + e.getMessage());
			try {
				if (statement != null) {
					statement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e1) {
				log.e("jdbc err:" + e1.getMessage());
			}
		}
		return resultSet;
	}

	@Override
	public boolean exec(String sql) {
		Connection connection = null;
		Statement statement = null;
		try {
			Driver driver = DriverManager.getDriver(path);
			connection = driver.connect(path, properties);
			statement = connection.createStatement();
			statement.execute(sql);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			log.e("jdbc err:" + e.getMessage());
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				log.e("jdbc err:" + e.getMessage());
			}
		}
		return false;
	}

}
